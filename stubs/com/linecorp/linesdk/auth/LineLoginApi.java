// Stands in for the LINE SDK's login API (not served): only the calls MainWebActivity.lineSdkLoginAction
// makes. The login intent opens LINE Login's authorize page for the channel, in the LINE app when it is
// installed, else in a browser; LINE's answer comes back as the extras of the activity result.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class LineLoginApi {
    static final String LINE_APP_PACKAGE = "jp.naver.line.android";

    public static Intent getLoginIntent(Context context, String channelId) {
        Uri authorize = Uri.parse("https://access.line.me/oauth2/v2.1/authorize?response_type=code&scope=profile")
                .buildUpon().appendQueryParameter("client_id", channelId).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, authorize);
        if (context.getPackageManager().getLaunchIntentForPackage(LINE_APP_PACKAGE) != null) {
            intent.setPackage(LINE_APP_PACKAGE);
        }
        return intent;
    }

    /** No result data means the user backed out: CANCEL. */
    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) return new LineLoginResult("CANCEL", null, null);
        return new LineLoginResult(data.getStringExtra("response_code"), data.getStringExtra("access_token"),
                data.getStringExtra("error_message"));
    }
}
