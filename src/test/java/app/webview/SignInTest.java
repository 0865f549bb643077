/*
 * Drives the page's sign-in calls through the JsBridge exposed to the WebView as "Android" and
 * checks the JavaScript each call evaluates: callback("token") on success and callback("Failure:
 * ...") otherwise. Each flow starts an activity for result, and the test feeds back a canned
 * result intent. called and started both idle the main looper first, because results reach the
 * page through posted work. Google is covered through the Sign-In screen fallback and through
 * CredentialSignInHandler directly, followed by Facebook and LINE.
 */
package app.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialResponse;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowServiceManager;

import prod.apptest.com.activity.OpenWebActivity;
import prod.apptest.com.js.JsBridge;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    OpenWebActivity a;
    JsBridge page;

    @Before
    public void open() {
        a = Robolectric.buildActivity(OpenWebActivity.class, new Intent().putExtra("Url", "https://p.example/"))
                .setup().get();
        // This is the bridge object registered under "Android", so calling its methods stands in
        // for the page's own JavaScript calls.
        page = (JsBridge) shadowOf(a.webView).getJavascriptInterface("Android");
    }

    /**
     * Only the last evaluated script is returned, so each assertion must directly follow the call
     * that produced it.
     */
    String called() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a.webView).getLastEvaluatedJavascript();
    }

    IntentForResult started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void googleLogin() {
        // With no credential service nor provider, Credential Manager fails: the Sign-In screen opens
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        page.oauthLogin("google", "cb");
        Intent screen = started().intent;
        assertEquals(SignInHubActivity.class.getName(), screen.getComponent().getClassName());
        // A cancelled result carrying status 12501 is reported as "Failure: 12501: ": the code, a
        // colon, then an empty message.
        shadowOf(a).receiveResult(screen, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertEquals("cb(\"Failure: 12501: \")", called());

        // Built directly so credential responses can be fed without Credential Manager; the
        // results still go to cb, the callback name given to oauthLogin above.
        CredentialSignInHandler handler = new CredentialSignInHandler(a, 0);
        handler.onResult(new GetCredentialResponse(
                new GoogleIdTokenCredential("id", "tok1", null, null, null, null, null)));
        assertEquals("cb(\"tok1\")", called());
        // A CustomCredential of the Google ID token type, carrying the library's bundle keys,
        // yields its token just like a typed GoogleIdTokenCredential.
        handler.onResult(new GetCredentialResponse(
                new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, idBundle("tok2"))));
        assertEquals("cb(\"tok2\")", called());
    }

    /**
     * Builds the bundle that GoogleIdTokenCredential parsing reads, keyed by the library's ID and
     * ID-token bundle keys.
     */
    static Bundle idBundle(String token) {
        Bundle b = new Bundle();
        b.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID", "id");
        b.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN", token);
        return b;
    }

    @Test
    public void googleCredentialErrors() {
        // An unsupported provider name is reported straight back through the callback, with no
        // activity started.
        page.oauthLogin("github", "cb");
        assertEquals("cb(\"Failure: unsupported login type github\")", called());

        CredentialSignInHandler handler = new CredentialSignInHandler(a, 0);
        // An empty token makes parsing throw GoogleIdTokenParsingException, which onResult lets
        // out instead of reporting it to the page; the cause carries the library's message.
        Exception e = assertThrows(GoogleIdTokenParsingException.class, () -> handler.onResult(new GetCredentialResponse(
                new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, idBundle("")))));
        assertEquals("idToken should not be empty", e.getCause().getMessage());
        // A credential of any other type is reported to the page as a failure instead of throwing.
        handler.onResult(new GetCredentialResponse(new CustomCredential("other.type", new Bundle())));
        assertEquals("cb(\"Failure: Unexpected credential type\")", called());
    }

    @Test
    public void facebookLogin() {
        // on a device FacebookInitProvider does this; Robolectric installs no content providers
        FacebookSdk.sdkInitialize(a.getApplicationContext());

        page.facebookLogin("fb");
        Intent login = started().intent;
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        // The login request travels inside the started intent's bundle; reading it back lets the
        // test check that email is requested and build a matching token result.
        LoginClient.Request request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        assertTrue(request.getPermissions().contains("email"));
        // The token uses the request's permissions and the SDK's application id, so it matches the
        // request it answers.
        AccessToken token = new AccessToken("fbtok", FacebookSdk.getApplicationId(), "u1", request.getPermissions(), null, null, null, null, null, null);
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result",
                LoginClient.Result.createTokenResult(request, token)));
        assertEquals("fb(\"fbtok\")", called());

        // A second login answered with RESULT_CANCELED and no data is reported as "Failure:
        // cancel".
        page.facebookLogin("fb");
        shadowOf(a).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        assertEquals("fb(\"Failure: cancel\")", called());
    }

    @Test
    public void lineLogin() {
        page.lineSdkLogin("ln", "{\"channelId\":\"165\"}");
        Intent login = started().intent;
        // The channelId from the JSON argument becomes the client_id query parameter of the
        // started intent's URI.
        assertEquals("165", login.getData().getQueryParameter("client_id"));
        // The page gets its token from the access_token extra when response_code is SUCCESS.
        shadowOf(a).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("response_code", "SUCCESS").putExtra("access_token", "lntok"));
        assertEquals("ln(\"lntok\")", called());

        page.lineSdkLogin("ln", "{\"channelId\":\"165\"}");
        shadowOf(a).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        assertEquals("ln(\"Failure: CANCEL\")", called());
        // JSON with no channelId fails at once with the JSON error text, before any activity is
        // started.
        page.lineSdkLogin("ln", "{}");
        assertEquals("ln(\"Failure: No value for channelId\")", called());
    }
}
