/*
 * Gives page JavaScript a set of native functions on the host activity, with most calls logged
 * under the tag "window.Android". They fall into groups: capability checks (FCM availability,
 * notification permission, app version), actions handed to MainWebActivity by casting the held
 * activity (push permission, FCM tokens, logins, blob downloads), navigation (closing, opening a
 * second web view, sharing, launching intent URIs), analytics fan-out, and a key-value store in
 * the app's shared preferences. Most delegating calls catch and log any exception, including a
 * ClassCastException when the host is not a MainWebActivity. Stored keys get a "JS_" prefix, the
 * same namespace MyFirebaseMessagingService reads the merchant value from.
 */
package prod.apptest.com.js;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.core.app.NotificationManagerCompat;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.fm.openinstall.OpenInstall;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import androidx.core.content.ContextCompat;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import prod.app_vb8bdts2.com.R;
import prod.apptest.com.AppTestApp;
import prod.apptest.com.activity.OpenWebActivity;

import snowball.SnowBallEvent;

import util.StringUtils;

import app.webview.MainWebActivity;

public class JsBridge {
    private static final String TAG = "window.Android";
    /**
     * Host activity; delegating methods cast it to MainWebActivity, and the storage methods use
     * its application context.
     */
    public final Activity activity;
    /**
     * Created once in the constructor and reused by every eventTracker call.
     */
    public final FirebaseAnalytics analytics;

    public JsBridge(Activity activity) {
        this.activity = activity;
        this.analytics = FirebaseAnalytics.getInstance(activity);
    }

    @SuppressWarnings("SameReturnValue")
    @JavascriptInterface
    public boolean supportFCM() {
        Log.d(TAG, "call: " + TAG + ".supportFCM()");

        try {
            synchronized (FirebaseMessaging.class) {
                FirebaseApp.getInstance().get(FirebaseMessaging.class);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressWarnings("SameReturnValue")
    @JavascriptInterface
    public boolean canSendPushNotifications() {
        Log.d(TAG, "call: " + TAG + ".canSendPushNotifications()");

        // From Android 13 posting notifications needs the POST_NOTIFICATIONS runtime permission;
        // earlier versions have no such permission, so the user's notification setting for the app
        // is checked instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(activity);
            return notificationManagerCompat.areNotificationsEnabled();
        }
    }

    @SuppressWarnings("SameReturnValue")
    @JavascriptInterface
    public String getVersion() {
        Log.d(TAG, "call: " + TAG + ".getVersion()");
        return AppTestApp.appVersion;
    }

    @JavascriptInterface
    public void requestPushPermission() {
        Log.d(TAG, "call: " + TAG + ".requestPushPermission()");
        try {
            MainWebActivity mainWebActivity = (MainWebActivity)activity;
            // Called with a zero delay and true, while getFcmToken passes 3000 ms and false.
            mainWebActivity.requestPushPermission(0L, true);
        } catch (Exception e) {
            Log.e(TAG, "requestPushPermission failure", e);
        }
    }

    @JavascriptInterface
    public void generateFcmToken(String callback) {
        // The callback string is forwarded unchanged to MainWebActivity, which produces the token.
        Log.d(TAG, "call: " + TAG + ".generateFcmToken('" + callback + "')");
        try {
            MainWebActivity mainWebActivity = (MainWebActivity)activity;
            mainWebActivity.generateFcmToken(callback);
        } catch (Exception e) {
            Log.e(TAG, "generateFcmToken failure", e);
        }
    }

    @JavascriptInterface
    public void getFcmToken(String callback) {
        Log.d(TAG, "call: " + TAG + ".getFcmToken('" + callback + "')");
        try {
            MainWebActivity mainWebActivity = (MainWebActivity)activity;
            // Unlike generateFcmToken, this also asks for push permission, with a 3000 ms delay
            // argument and false as the flag.
            mainWebActivity.generateFcmToken(callback);
            mainWebActivity.requestPushPermission(3000L, false);
        } catch (Exception e) {
            Log.e(TAG, "generateFcmToken failure", e);
        }
    }
    @JavascriptInterface
    public void closeApp() {
        Log.d(TAG, "call: " + TAG + ".closeApp()");
        try {
            // finishAffinity closes the activities of this task that share the affinity, and
            // moveTaskToBack then sends the task to the background.
            activity.finishAffinity();
            activity.moveTaskToBack(true);
        } catch (Exception e) {
            Log.e(TAG, "" + TAG + ".closeApp() failure", e);
        }
    }
    @JavascriptInterface
    public void closeWebView() {
        Log.d(TAG, "call: " + TAG + ".closeWebView()");
        try {
            // Finishes only the host activity; from an OpenWebActivity this returns to whatever
            // started it.
            activity.finish();
        } catch (Exception e) {
            Log.e(TAG, "closeWebView failure", e);
        }
    }

    @JavascriptInterface
    public void lineSdkLogin(String callback,String config) {
        Log.d(TAG, "call: " + TAG + ".lineSdkLogin('" + config + "')");
        try {
            MainWebActivity mainWebActivity = (MainWebActivity)activity;
            mainWebActivity.lineSdkLoginAction(callback,config);
        } catch (Exception e) {
            Log.e(TAG, "" + TAG + ".lineSdkLoginAction failure", e);
        }
    }
    @JavascriptInterface
    public void facebookLogin(String callback) {
        Log.d(TAG, "call: " + TAG + ".facebookLogin('" + callback + "')");
        try {
            MainWebActivity mainWebActivity = (MainWebActivity)activity;
            mainWebActivity.facebookLogin(callback);
        } catch (Exception e) {
            Log.e(TAG, "" + TAG + ".facebookLogin failure", e);
        }
    }
    @JavascriptInterface
    public void oauthLogin(String type, String callback) {
        // The login type and callback are passed to MainWebActivity.oauthLogin unchanged.
        Log.d(TAG, "call: " + TAG + ".oauthLogin(" + type + ":" + callback + ")");
        try {
            MainWebActivity mainWebActivity = (MainWebActivity)activity;
            mainWebActivity.oauthLogin(type, callback);
        } catch (Exception e) {
            Log.e(TAG, "" + TAG + ".oauthLogin failure", e);
        }
    }
    @JavascriptInterface
    public void openWebView(String url) {
        Log.d(TAG, "call: " + TAG + ".openWebView(" + url + ")");
        try {
            // OpenWebActivity reads the "Url" extra in onCreate; the activity is started from the
            // host, so it joins the current task.
            Intent intent = new Intent(activity.getApplicationContext(), OpenWebActivity.class);
            intent.putExtra("Url", url);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "openWebView failure", e);
        }
    }

    @JavascriptInterface
    public void nativeShare(String title,String url) {
        // Plain-text ACTION_SEND carrying the URL as its body; the title is used both as
        // EXTRA_TITLE and as the chooser heading. There is no catch here, so a failure reaches the
        // caller.
        Intent sentInt = new Intent();
        sentInt.setType("text/plain");
        sentInt.setAction(Intent.ACTION_SEND);
        // change title
        sentInt.putExtra(Intent.EXTRA_TITLE,title);
        sentInt.putExtra(Intent.EXTRA_TEXT,url);
        Intent shareIntent = Intent.createChooser(sentInt, title);
        activity.startActivity(shareIntent,null);
    }

    @JavascriptInterface
    public void openAndroid(String url) {
        Log.d(TAG, "call: " + TAG + ".openAndroid(" + url + ")");
        try {
            // Parses an intent: URI into an Intent. Adding CATEGORY_BROWSABLE and clearing the
            // component and selector makes it resolve implicitly, only to activities that accept
            // browsable intents, rather than to a component named in the URI. Parse errors and a
            // missing handler are logged.
            final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "openAndroid failure", e);
        }
    }
    @JavascriptInterface
    public void eventTracker(String eventName, String eventValue) {
        Log.d(
            TAG,
            "call: " + TAG + ".eventTracker('" + eventName + "', '" + eventValue + "')"
        );
        try {
            analytics.logEvent(eventName, bundleFromJson(eventValue));
        } catch (Exception e) {
            Log.w(TAG, "eventTracker firebase failure", e);
        }
        try {
            appFlyerLogEvent(eventName, eventValue);
        } catch (Exception e) {
            Log.w(TAG, "eventTracker AF failure", e);
        }
        // A "register" event also goes to OpenInstall unless the configured app key is the string
        // "0".
        if (eventName.equals("register") && !"0".equals(AppTestApp.openInstallAppKey)) {
            OpenInstall.reportRegister();
        }
        // SnowBall runs only when an app id is configured, and only three names map: register
        // stays register, startTrial becomes first_payment and deposit becomes payment, the last
        // two sending the "value" field as "amount". Example: deposit with {"value":"50"} sends
        // payment with amount "50"; with no value field the amount is the string "null".
        if (!StringUtils.isNullOrEmpty(AppTestApp.snowBallAppId)) {
            try {
                // This parse runs for every event name, so a malformed eventValue skips all
                // SnowBall events, register included, and lands in the catch below.
                Map<String, String> eventValueJson = new Gson().fromJson(eventValue, new TypeToken<Map<String, String>>() {}.getType());
                switch (eventName) {
                    case "register": {
                        new SnowBallEvent("register", Integer.parseInt(AppTestApp.snowBallAppId)).send();
                        Log.d(TAG, "snowball event, eventName=" + eventName + " done");
                        break;
                    }
                    case "startTrial": {
                        Bundle bundle = new Bundle();
                        bundle.putString("amount", Objects.toString(eventValueJson.get("value")));
                        SnowBallEvent eventFirstPayment = new SnowBallEvent("first_payment", Integer.parseInt(AppTestApp.snowBallAppId));
                        eventFirstPayment.setParams(bundle);
                        eventFirstPayment.send();
                        Log.d(TAG, "snowball event, eventName=" + eventName + " done");
                        break;
                    }
                    case "deposit": {
                        Bundle bundle = new Bundle();
                        bundle.putString("amount", Objects.toString(eventValueJson.get("value")));
                        SnowBallEvent eventPayment = new SnowBallEvent("payment", Integer.parseInt(AppTestApp.snowBallAppId));
                        eventPayment.setParams(bundle);
                        eventPayment.send();
                        Log.d(TAG, "snowball event, eventName=" + eventName + " done");
                        break;
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "snowball event failed, eventName=" + eventName, e);
            }
        }
    }


    /**
     * Create a Bundle from a JSON string. The resulting bundle has a key for every key present in the
     * json, if the json deserialized, otherwise the bundle is empty. The keys are the exact same
     * names as the json keys. The values are limited to String, Integer, and Double. If any are
     * found that are not one of these three, the value will be omitted and a warning logged.
     *
     * @param json JSON deserializable into a map of values.
     * @return A bundle of key-values equivalent to the keys-values in the provided json.
     */
    public static Bundle bundleFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            // no params, send an empty bundle
            return new Bundle();
        }
        // Filled key by key below; the early return above covers null and empty input without
        // parsing.
        Bundle bundle = new Bundle();
        try {
            JSONObject jObject = new JSONObject(json);
            Iterator<String> iter = jObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // Android's org.json yields Integer for whole numbers that fit an int, Long for
                // larger ones, Double for decimals, and Boolean, JSONObject, JSONArray or NULL for
                // the rest. Only the first group, Integer and Double are copied, so 3000000000 or
                // true is dropped with a warning.
                Object value = jObject.get(key);
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else {
                    Log.w(TAG, "Value for key " + key + " not one of [String,"
                            + " Integer, Double]");
                }
            }
        } catch (JSONException e) {
            // Malformed input or a non-object string such as "[1]" fails in the constructor,
            // before any key is copied.
            Log.w(TAG, "Failed to parse JSON, returning empty Bundle.", e);
            return new Bundle();
        }

        return bundle;
    }


    @JavascriptInterface
    public void appFlyerLogEvent(String eventName, String eventValue) {
        // Gson reads eventValue as a string map for AppsFlyer; null or empty input gives a null
        // map, while malformed JSON throws, which eventTracker catches and logs.
        Map eventValueMap = new Gson().fromJson(eventValue, new TypeToken<Map<String, String>>() {}.getType());
        // The outcome arrives later through the listener, which only logs it.
        AppsFlyerLib.getInstance().logEvent(
            activity.getApplicationContext(),
            eventName,
            eventValueMap,
            new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "appFlyerLogEvent success");
                }

                @Override
                public void onError(int code, String message) {
                    Log.w(TAG, "appFlyerLogEvent failure: " + code + " " + message);
                }
            }
        );
    }

    @JavascriptInterface
    public void storageSetItem(String key, String value) {
        Log.d(TAG, "call: " + TAG + ".storageSetItem(" + key + ", " + value + ")");
        SharedPreferences pref = activity
            .getApplicationContext()
            .getSharedPreferences(activity.getString(R.string.app_preference), Context.MODE_PRIVATE);
        // The key is stored as "JS_" plus the page's key in the app preference file; apply()
        // writes asynchronously, so the call returns before the disk write finishes.
        pref.edit().putString("JS_" + key, value).apply();
    }

    @JavascriptInterface
    public String storageGetItem(String key) {
        Log.d(TAG, "call: " + TAG + ".storageGetItem(" + key + ")");
        SharedPreferences pref = activity
            .getApplicationContext()
            .getSharedPreferences(activity.getString(R.string.app_preference), Context.MODE_PRIVATE);
        // A missing key returns an empty string rather than null.
        return pref.getString("JS_" + key, "");
    }

    @JavascriptInterface
    public void storageRemoveItem(String key) {
        Log.d(TAG, "call: " + TAG + ".storageRemoveItem(" + key + ")");
        SharedPreferences pref = activity
            .getApplicationContext()
            .getSharedPreferences(activity.getString(R.string.app_preference), Context.MODE_PRIVATE);
        // Removes the same "JS_"-prefixed key that storageSetItem writes.
        pref.edit().remove("JS_" + key).apply();
    }

    @JavascriptInterface
    public void receiveBase64FromBlob(String base64) {
        Log.d(
            TAG,
            "call: " + TAG + ".receiveBase64FromBlob('" + base64 + "')"
        );
        try {
            // The test matches "image" anywhere in the string, for example a data URL starting
            // with data:image/png; any other payload is saved as a text file.
            boolean isImg = base64.contains("image");
            MainWebActivity mainWebActivity = (MainWebActivity)activity;
            if (isImg) {
                mainWebActivity.savePictureBase64Action(base64);
                Log.d(TAG, "call: " + TAG + ".receiveBase64FromBlob download image");
            } else {
                mainWebActivity.downloadTextFileAction(base64);
                Log.d(TAG, "call: " + TAG + ".receiveBase64FromBlob download text");
            }
        } catch (Exception e) {
            Log.e(TAG, "" + TAG + ".receiveBase64FromBlob failure", e);
        }
    }
}
