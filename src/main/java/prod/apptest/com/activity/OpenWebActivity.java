/*
 * Shows a second web page, whose address arrives in the launching intent's "Url" extra, inside the
 * shared web activity base, with a fixed close button drawn over it. The overridden flags fix the
 * base behaviour for this screen: network reported as available, zoom on, screen kept on, no
 * loading view, not debuggable, not offline and not full screen. onCreate stores the URL as
 * startUrl before calling initWebView, and showFloatingClose adds an ImageView straight onto the
 * window's decor view and records it in floatingWindow. On each configuration change the
 * full-screen flag follows the orientation, and the old button is removed before a new one is
 * placed using the current display metrics.
 */
package prod.apptest.com.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import floating.FloatingWindow;
import floating.FloatingWindowConfig;

import prod.app_vb8bdts2.com.R;

import app.webview.MainWebActivity;

public class OpenWebActivity extends MainWebActivity {
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Last close button built by showFloatingClose; onConfigurationChanged reads it to take the
     * old view off the decor view before a replacement is added.
     */
    public FloatingWindow floatingWindow;

    /**
     * Layout resource handed to the base class; getContainerId names the FrameLayout inside it
     * that holds the web content.
     */
    @Override
    public final int getLayoutId() {
        return R.layout.activity_open_web;
    }

    @Override
    public final int getContainerId() {
        return R.id.frameLayout2;
    }

    /**
     * Reported as true unconditionally, whatever the real connectivity.
     */
    @Override
    public final boolean isNetworkAvailable() {
        return true;
    }

    @Override
    public final boolean isDebuggable() {
        return false;
    }

    @Override
    public final boolean isFullScreen() {
        return false;
    }

    @Override
    public final boolean shouldKeepScreenOn() {
        return true;
    }

    @Override
    public final boolean isZoomEnabled() {
        return true;
    }

    @Override
    public final boolean isOfflineMode() {
        return false;
    }

    @Override
    public final boolean shouldShowLoading() {
        return false;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape hides the status bar with FLAG_FULLSCREEN; any other orientation clears the
        // flag, so rotating back brings the bar back.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        adjustWebViewSize();
        // The old button must go first because showFloatingClose always adds a new view while the
        // activity is alive, so skipping this would stack one more button on the decor view per
        // rotation.
        if (floatingWindow != null) {
            FrameLayout root = (FrameLayout) floatingWindow.config.activity.getWindow().getDecorView();
            root.removeView(floatingWindow.config.view);
        }
        showFloatingClose();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        showFloatingClose();

        // Same full-screen rule as onConfigurationChanged, applied to the configuration the
        // activity starts in.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // JsBridge.openWebView sets this extra; isReady and startUrl are base-class fields and are
        // set before initWebView is called.
        String openWebUrl = getIntent().getStringExtra("Url");
        isReady = false;
        startUrl = openWebUrl;
        initWebView();
    }

    /**
     * Builds a non-draggable close button that finishes this activity when tapped and pins it near
     * the top-left of the window below the status bar. Nothing is added once the activity is
     * destroyed, but floatingWindow is still replaced.
     */
    public final void showFloatingClose() {
        ImageView appCloseImg = new ImageView(this);
        appCloseImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        appCloseImg.setImageResource(R.mipmap.close_floating_window);
        appCloseImg.setOnClickListener(v -> finish());

        FloatingWindowConfig floatingWindowConfig = new FloatingWindowConfig();
        floatingWindowConfig.activity = this;
        floatingWindowConfig.left = 30;
        floatingWindowConfig.top = 190;
        floatingWindowConfig.size = 80;
        floatingWindowConfig.view = appCloseImg;
        FloatingWindow closeWindow = new FloatingWindow();
        closeWindow.draggable = false;
        closeWindow.config = floatingWindowConfig;
        if (!isDestroyed()) {
            // Screen size is copied into the FloatingWindow only when the window service lookup
            // returns non-null; otherwise those fields keep their defaults.
            if ((WindowManager) floatingWindowConfig.activity.getSystemService(Context.WINDOW_SERVICE) != null) {
                DisplayMetrics displayMetrics = floatingWindowConfig.activity.getResources().getDisplayMetrics();
                closeWindow.screenWidth = displayMetrics.widthPixels;
                closeWindow.screenHeight = displayMetrics.heightPixels;
            }
            // The top of the visible display frame is the space the status bar takes, used as the
            // vertical offset.
            Rect rect = new Rect();
            floatingWindowConfig.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            closeWindow.statusBarHeight = rect.top;
            // The frame can report 0, for example in full-screen mode; the height is then read by
            // reflection from the platform's internal status_bar_height dimension, and any failure
            // there leaves the value from the frame.
            if (closeWindow.statusBarHeight <= 0) {
                // Fall back to the system status bar height dimension
                try {
                    Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                    Object dimen = dimenClass.newInstance();
                    int resId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());
                    closeWindow.statusBarHeight = floatingWindowConfig.activity.getResources().getDimensionPixelSize(resId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int left = floatingWindowConfig.left;
            // Example: with a 63 px status bar the top margin is 63 + 190 = 253 px, the left
            // margin 30 px and the button 80 by 80 px.
            int top = closeWindow.statusBarHeight + floatingWindowConfig.top;
            int size = closeWindow.config.size;
            ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(size, size);
            params.setMargins(left, top, 0, 0);
            ((FrameLayout) floatingWindowConfig.activity.getWindow().getDecorView()).addView(floatingWindowConfig.view, params);
            // Touches go to the FloatingWindow, which carries the config, screen size and status
            // bar height set above.
            floatingWindowConfig.view.setOnTouchListener(closeWindow);
        }
        floatingWindow = closeWindow;
    }
}
