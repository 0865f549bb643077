/*
 * Runs a screen built around one WebView; subclasses supply the layout, the container id and the
 * switches read during creation and setup. onCreate adds the WebView, a hidden FrameLayout for
 * fullscreen custom views and a hidden centred spinner to the container, registers the
 * file-chooser and sign-in launchers, may show the LoadingDialog, and posts ActionRunnable mode 0.
 * initWebView then sets up the settings, clients, the page bridges "Android" and "AndroidCache",
 * long-press and blob-download handling, and loads startUrl if one was set. Login methods store
 * the page's callback name in loginCallback, and the success and failure handlers here pass their
 * string to the page through callJs with that name. File saves report their outcome by posting an
 * ActionRunnable whose mode tells success from failure.
 */
package app.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import util.AppLog;

import androidx.credentials.CredentialManager;
import androidx.credentials.GetCredentialRequest;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import app.ui.LoadingDialog;
import app.update.ApkDownloader;
import prod.apptest.com.AppTestApp;
import prod.app_vb8bdts2.com.R;
import prod.apptest.com.js.JsBridge;
import prod.apptest.com.webview.WebViewCacheInterceptorInst;
import web.WebUtils;

/**
 * The web screen: one WebView in the subclass's layout, with the page-to-app bridge, the chrome
 * client and the loading dialog. Subclasses answer the hooks below.
 */
public abstract class MainWebActivity extends ComponentActivity {
    /**
     * Set in onCreate, so it refers to the most recently created screen.
     */
    public static MainWebActivity instance;

    public final int sdkVersion = Build.VERSION.SDK_INT;
    public WebView webView;
    public WebSettings webSettings;
    /** Holds a fullscreen custom view (video). */
    public FrameLayout rootContainer;
    /**
     * A centred indeterminate ProgressBar, added hidden in onCreate; ReadyRunnable hides it again
     * once the first load is ready.
     */
    public View loadingLayout;
    public LoadingDialog loadingDialog;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * The page's pending file-input answer; onFileChosen delivers it once and then clears it, so a
     * result that arrives with no pending request is dropped.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public boolean isReady;
    /**
     * Read only when initWebView runs, so it must be set before that call; SpeedTestCallback sets
     * it right before calling initWebView.
     */
    public String startUrl;
    public CallbackManager callbackManager;
    public ActivityResultLauncher<Intent> signInLauncher;
    public ActivityResultLauncher<Intent> fileChooserLauncher;
    /** The page's function that receives the result of the current login. */
    public String loginCallback;

    /**
     * Inflated as the content view in onCreate; it must contain a view with the id from
     * getContainerId, and findViewById must resolve that id to a ViewGroup.
     */
    public abstract int getLayoutId();

    public abstract int getContainerId();

    public abstract boolean isNetworkAvailable();

    public abstract boolean isDebuggable();

    public abstract boolean isFullScreen();

    public abstract boolean shouldKeepScreenOn();

    public abstract boolean isZoomEnabled();

    /**
     * True makes the WebView use cached copies, even expired ones, and go to the network only when
     * nothing is cached.
     */
    public abstract boolean isOfflineMode();

    public abstract boolean shouldShowLoading();

    public void onFullscreenChanged(boolean fullscreen) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        if (isFullScreen()) getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (shouldKeepScreenOn()) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WebView.setWebContentsDebuggingEnabled(isDebuggable());
        setContentView(getLayoutId());
        ViewGroup container = findViewById(getContainerId());
        webView = new WebView(this);
        container.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        rootContainer = new FrameLayout(this);
        rootContainer.setVisibility(View.GONE);
        container.addView(rootContainer, new FrameLayout.LayoutParams(-1, -1));
        loadingLayout = new ProgressBar(this);
        loadingLayout.setVisibility(View.GONE);
        container.addView(loadingLayout, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        webSettings = webView.getSettings();
        loadingDialog = new LoadingDialog(this);
        if (shouldShowLoading()) loadingDialog.show();
        // Both launchers are registered in onCreate because AndroidX allows
        // registerForActivityResult only before the activity reaches STARTED.
        fileChooserLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onFileChosen);
        signInLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onSignInResult);
        // Posting instead of calling makes ActionRunnable mode 0 run on the UI thread after
        // onCreate returns and after the WebView is attached.
        webView.post(new ActionRunnable(this, 0));
    }

    /** Asks AppTestApp.updateUrl for the latest version in the background. */
    public void checkUpdate() {
        // The answer: {"version": "<latest>", "url": "<apk url>"}; another version with an http(s) URL
        // is downloaded. Any failure of the check is logged and ignored.
        new Thread(() -> {
            try (Response response = new OkHttpClient().newCall(
                    new Request.Builder().url(AppTestApp.updateUrl).build()).execute()) {
                JSONObject latest = new JSONObject(response.body().string());
                String url = latest.optString("url");
                // For example, {"version":"2.0"} with no url gives "" and returns here; a reply
                // whose version equals the running appVersion also returns, whatever its URL.
                if (HttpUrl.parse(url) == null || latest.optString("version").equals(AppTestApp.appVersion)) return;
                // The progress dialog is built on the UI thread. The download then runs on its own
                // thread, with the dialog handed to ApkDownloader for progress updates.
                runOnUiThread(() -> {
                    ProgressDialog dialog = new ProgressDialog(this);
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setCancelable(false);
                    dialog.show();
                    new Thread(new ApkDownloader(dialog, this, url)).start();
                });
            } catch (Exception e) {
                AppLog.warn("update check failed", e);
            }
        }).start();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initWebView() {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows supported, window.open and target=_blank links go to the chrome
        // client's onCreateWindow instead of replacing this page.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(isZoomEnabled());
        webSettings.setBuiltInZoomControls(isZoomEnabled());
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(isOfflineMode() ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
        // Images wait for the first full load; WebViewChromeClient turns them back on at 100%.
        webSettings.setBlockNetworkImage(true);
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setUserAgentString(WebUtils.userAgent);
        webView.setWebChromeClient(new WebViewChromeClient(this));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Every resource request goes through the shared cache interceptor; a null answer
                // lets the WebView fetch the resource itself.
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            }
        });
        // Pages reach these objects as window.Android and window.AndroidCache, and only their
        // methods annotated @JavascriptInterface are exposed.
        webView.addJavascriptInterface(new JsBridge(this), "Android");
        webView.addJavascriptInterface(new CacheJsInterface(this), "AndroidCache");
        webView.setOnLongClickListener(new ImageLongClickListener(this));
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            // A blob URL can be read only inside the page that created it, so a script run in the
            // page fetches it and passes its data back. Other download URLs are ignored.
            if (url.startsWith("blob:")) {
                webView.evaluateJavascript(blobToBase64Script(url), null);
            }
        });
        if (startUrl != null) webView.loadUrl(startUrl);
    }

    /** Script that reads a blob URL into a data URL and hands it to Android.receiveBase64FromBlob. */
    public static String blobToBase64Script(String blobUrl) {
        // JSONObject.quote turns the URL into a double-quoted JS literal, escaping quotes and
        // backslashes. A non-200 status leaves the callback uncalled; otherwise the value passed
        // on is a data URL of the form "data:<type>;base64,<data>".
        return "javascript:(function(){var x=new XMLHttpRequest();x.open('GET'," + JSONObject.quote(blobUrl)
                + ",true);x.responseType='blob';x.onload=function(){if(this.status==200){var r=new FileReader();"
                + "r.onloadend=function(){Android.receiveBase64FromBlob(r.result);};r.readAsDataURL(this.response);}};"
                + "x.send();})()";
    }

    public void adjustWebViewSize() {
        // Reuses the WebView's existing layout params, so this must run after onCreate has added
        // the WebView to its container.
        ViewGroup.LayoutParams lp = webView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        webView.setLayoutParams(lp);
    }

    /** Opens the picker for the page's file input; the answer goes to filePathCallback. */
    public void uploadPicture() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        fileChooserLauncher.launch(Intent.createChooser(intent, null));
    }

    public void onFileChosen(ActivityResult result) {
        if (filePathCallback == null) return;
        Intent data = result.getData();
        // One URI on success; a cancelled or empty result gives null, which must still be
        // delivered so the page's file input works again.
        Uri[] uris = result.getResultCode() == RESULT_OK && data != null && data.getData() != null
                ? new Uri[]{data.getData()} : null;
        filePathCallback.onReceiveValue(uris);
        filePathCallback = null;
    }

    /** Calls the page's function {@code callback} with {@code value} as a JS string. */
    public void callJs(String callback, String value) {
        // A null or empty name means the page asked for no reply.
        if (callback == null || callback.isEmpty()) return;
        // The WebView is touched only on the UI thread, so any thread may call this; for example,
        // callback cb and value a"b run cb("a\"b").
        runOnUiThread(() -> webView.evaluateJavascript(callback + "(" + JSONObject.quote(value) + ")", null));
    }

    public void requestPushPermission(long delayMs, boolean toastIfDenied) {
        // Runs after delayMs on the UI thread, through the WebView's message queue.
        webView.postDelayed(() -> {
            // From API 33, posting notifications needs a runtime permission, requested here with
            // request code 1 when it is missing. Otherwise, if the user has switched notifications
            // off and toastIfDenied is set, ActionRunnable mode 15 runs at once.
            if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            } else if (toastIfDenied && !NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                new ActionRunnable(this, 15).run();
            }
        }, delayMs);
    }

    /** Hands the FCM token, or "Failure: " and the reason, to the page's function. */
    public void generateFcmToken(String callback) {
        // The listener fires when the token task ends; a cancelled task carries no exception, so
        // in that case the page gets "Failure: null".
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> callJs(callback,
                task.isSuccessful() ? task.getResult() : "Failure: " + task.getException()));
    }

    public void savePictureBase64Action(String dataUrl) {
        // Only a data:image/jpeg prefix gives .jpg; any other type, such as image/webp, is named
        // .png.
        String ext = dataUrl.startsWith("data:image/jpeg") ? ".jpg" : ".png";
        boolean saved = saveDataUrl(dataUrl, Environment.DIRECTORY_PICTURES, "IMG_" + System.currentTimeMillis() + ext);
        // Reports on the UI thread: ActionRunnable mode 1 after a save, mode 2 after a failure.
        webView.post(new ActionRunnable(this, saved ? 1 : 2));
    }

    public void downloadTextFileAction(String dataUrl) {
        boolean saved = saveDataUrl(dataUrl, Environment.DIRECTORY_DOWNLOADS, "download_" + System.currentTimeMillis() + ".txt");
        webView.post(new ActionRunnable(this, saved ? 4 : 5));
    }

    /** Decodes a base64 data URL into {@code name} in the app's external {@code dir}. */
    public boolean saveDataUrl(String dataUrl, String dir, String name) {
        try {
            // Decodes what follows the first comma, so "data:text/plain;base64,aGk=" yields the
            // two bytes of "hi". With no comma, indexOf returns -1 and the whole string is
            // decoded.
            byte[] bytes = Base64.decode(dataUrl.substring(dataUrl.indexOf(',') + 1), Base64.DEFAULT);
            return saveFile(bytes, dir, name) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public File saveFile(byte[] bytes, String dir, String name) throws java.io.IOException {
        // The app-specific external directory for dir needs no storage permission, and an existing
        // file of the same name is overwritten.
        File file = new File(getExternalFilesDir(dir), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    public void facebookLogin(String callback) {
        loginCallback = callback;
        webView.post(new ActionRunnable(this, 20));
    }

    public void initFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                onSignInSuccess(result.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                sendFailure("Failure: cancel");
            }

            @Override
            public void onError(FacebookException error) {
                sendFailure("Failure: " + error.getMessage());
            }
        });
    }

    public void lineSdkLoginAction(String callback, String config) {
        loginCallback = callback;
        // config is JSON naming the LINE Login channel: {"channelId": "..."}. LINE answers through
        // an activity result, registered here under one key so a new login replaces the old one.
        runOnUiThread(() -> {
            try {
                // Config that is not JSON, or that lacks channelId, throws here and is reported as
                // a failure by the catch below.
                Intent intent = LineLoginApi.getLoginIntent(this, new JSONObject(config).getString("channelId"));
                getActivityResultRegistry().register("line_login", new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            LineLoginResult login = LineLoginApi.getLoginResultFromIntent(result.getData());
                            if (login.isSuccess()) onSignInSuccess(login.accessToken);
                            else sendFailure("Failure: " + login.getError());
                        }).launch(intent);
            } catch (Exception e) {
                sendFailure("Failure: " + e.getMessage());
            }
        });
    }

    public void oauthLogin(String type, String callback) {
        loginCallback = callback;
        // Names are matched exactly and case-sensitively; with the constant first, a null type
        // reaches the unsupported branch instead of throwing.
        if ("google".equals(type)) {
            // Credential Manager asks for a Google ID token; CredentialSignInHandler gets the answer.
            GetCredentialRequest request = new GetCredentialRequest.Builder()
                    .addCredentialOption(new GetGoogleIdOption.Builder()
                            .setServerClientId(getString(R.string.google_web_client_id))
                            .setFilterByAuthorizedAccounts(false)
                            .build())
                    .build();
            // The answer arrives on the main thread at CredentialSignInHandler mode 0; the null
            // argument means no cancellation signal is given.
            CredentialManager.create(this).getCredentialAsync(this, request, null,
                    ContextCompat.getMainExecutor(this), new CredentialSignInHandler(this, 0));
        } else if ("facebook".equals(type)) {
            facebookLogin(callback);
        } else {
            onSignInFailure("Failure: unsupported login type " + type);
        }
    }

    /** The Google Sign-In screen's answer (CredentialSignInHandler's fallback). */
    @SuppressWarnings("deprecation")
    public void onSignInResult(ActivityResult result) {
        try {
            // getResult throws ApiException when the sign-in failed or was cancelled, and its
            // message goes to the page as a failure.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(result.getData())
                    .getResult(ApiException.class);
            if (account.getIdToken() != null) {
                onSignInSuccess(account.getIdToken());
                return;
            }
            onSignInFailure("Failure: no id token");
        } catch (ApiException e) {
            onSignInFailure("Failure: " + e.getMessage());
        }
    }

    public void onSignInSuccess(String token) {
        callJs(loginCallback, token);
    }

    /**
     * Failures end in the same page call as successes, so the string is the only signal; failure
     * texts here all start with "Failure: ".
     */
    public void onSignInFailure(String msg) {
        sendFailure(msg);
    }

    public void sendFailure(String msg) {
        callJs(loginCallback, msg);
    }
}
