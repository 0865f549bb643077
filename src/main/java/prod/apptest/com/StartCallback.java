package prod.apptest.com;

import com.adjust.sdk.OnGoogleAdIdReadListener;
import com.fm.openinstall.InstallData;
import com.fm.openinstall.InstallListener;

import org.json.JSONObject;

import java.util.concurrent.Callable;

import speedtest.FastRouteSpeedTest;
import speedtest.RouteSpeedTest;

/**
 * One callback object for several callers, picked by mode: 16 Adjust's ad id (target the chrome
 * client), 17 OpenInstall's install data (target the web screen), 18 RouteSpeedTest and
 * 19 FastRouteSpeedTest as the Callable.
 */
public final class StartCallback implements Callable<String>, OnGoogleAdIdReadListener, InstallListener {
    /**
     * Its type depends on mode; a mismatch fails with ClassCastException when used.
     */
    public final Object target;
    public final int mode;

    public StartCallback(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public String call() throws Exception {
        // Any mode but 18 is treated as FastRouteSpeedTest.
        if (mode == 18) return ((RouteSpeedTest) target).run();
        return ((FastRouteSpeedTest) target).run();
    }

    /** Keeps the ad id where AppTestApp.getGaid() reads it. */
    @Override
    public void onGoogleAdIdRead(String googleAdId) {
        // apply() writes to disk in the background, but the in-memory value changes at once.
        AppTestApp.instance.getPreferences().edit()
                .putString("gaid_" + AppTestApp.merchantAppName, googleAdId).apply();
    }

    /** Takes the affiliate code bound to the install link, if any; the start goes on as with no key. */
    @Override
    public void onInstall(InstallData data) {
        // Nothing bound to the install, so the affiliate code stays as it was.
        if (data == null || data.bindData == null) return;
        // Malformed JSON is ignored, leaving the affiliate code unchanged.
        try {
            JSONObject bound = new JSONObject(data.bindData);
            if (bound.has("affiliateCode")) AppTestApp.affiliateCode = bound.getString("affiliateCode");
        } catch (Exception ignored) {
        }
    }
}
