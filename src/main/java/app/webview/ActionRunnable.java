/*
 * Runs one of several UI actions on the main web activity, chosen by the integer code fixed at
 * construction. Code 0 adjusts the status bar icon colour, codes 1 to 14 and 17 to 19 show a save
 * success or failure toast, 15 shows a push permission message and 16 shows the loading layout.
 * Any other code starts a Facebook login with email and public_profile read permissions. A failed
 * login start is reported back through the activity's sendFailure.
 */
package app.webview;

import android.view.View;

import util.AppLog;

import com.facebook.login.LoginManager;
import com.hjq.toast.ToastUtils;

import androidx.core.graphics.ColorUtils;

import java.util.Arrays;

import prod.webapp.com.R;

public final class ActionRunnable implements Runnable {
  /**
   * Selects the branch in run; values outside 0 to 19, including negative ones, fall through to
   * the Facebook login branch.
   */
  public final int action;
  public final MainWebActivity activity;

  public ActionRunnable(MainWebActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void run() {
    switch (this.action) {
      case 0:
        MainWebActivity target = this.activity;
        // A light status bar colour needs dark status bar icons
        if (ColorUtils.calculateLuminance(target.getResources().getColor(R.color.colorbar, null)) >= 0.5) {
          View decorView = target.getWindow().getDecorView();
          // OR-ing keeps every flag already set on the decor view; for example, a bar colour with
          // luminance 0.8 adds the light flag, while 0.2 leaves the flags as they were.
          decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
          return;
        } else {
          return;
        }
      case 1:
        // Codes 1, 4, 8, 9 and 17 show the success text; codes 2, 3, 5, 6, 7, 10 to 14, 18 and 19
        // show the failure text.
        ToastUtils.show(this.activity.getResources().getText(R.string.save_success));
        return;
      case 2:
        ToastUtils.show(this.activity.getResources().getText(R.string.save_failed));
        return;
      case 3:
        ToastUtils.show(this.activity.getResources().getText(R.string.save_failed));
        return;
      case 4:
        ToastUtils.show(this.activity.getResources().getText(R.string.save_success));
        return;
      case 5:
        ToastUtils.show(this.activity.getResources().getText(R.string.save_failed));
        return;
      case 6:
        ToastUtils.show(this.activity.getResources().getText(R.string.save_failed));
        return;
      case 7:
        ToastUtils.show(this.activity.getResources().getText(R.string.save_failed));
        return;
      case 8:
        ToastUtils.show(this.activity.getResources().getText(R.string.save_success));
        return;
      case 9:
        ToastUtils.show(this.activity.getResources().getText(R.string.save_success));
        return;
      case 10:
        ToastUtils.show(this.activity.getResources().getText(R.string.save_failed));
        return;
      case 11:
        ToastUtils.show(this.activity.getResources().getText(R.string.save_failed));
        return;
      case 12:
        ToastUtils.show(this.activity.getResources().getText(R.string.save_failed));
        return;
      case 13:
        ToastUtils.show(this.activity.getResources().getText(R.string.save_failed));
        return;
      case 14:
        ToastUtils.show(this.activity.getResources().getText(R.string.save_failed));
        return;
      case 15:
        ToastUtils.show(this.activity.getResources().getString(R.string.request_push_permission));
        return;
      case 16:
        // Nothing in this class hides the layout again.
        this.activity.loadingLayout.setVisibility(View.VISIBLE);
        return;
      case 17:
        ToastUtils.show(this.activity.getResources().getText(R.string.save_success));
        return;
      case 18:
        ToastUtils.show(this.activity.getResources().getText(R.string.save_failed));
        return;
      case 19:
        ToastUtils.show(this.activity.getResources().getText(R.string.save_failed));
        return;
      default:
        MainWebActivity activity = this.activity;
        try {
          // Runs before the login request, which passes the activity's callbackManager to
          // LoginManager.
          activity.initFacebookLogin();
          LoginManager.getInstance()
              .logInWithReadPermissions(activity, activity.callbackManager, Arrays.asList("email", "public_profile"));
          AppLog.info("Facebook login initiated via ActivityResultRegistry");
        } catch (Exception e) {
          // The exception's message is prefixed before it is handed on, so a message "timeout"
          // becomes "Failure: timeout".
          AppLog.warn("Facebook login failed", e);
          activity.sendFailure("Failure: " + e.getMessage());
        }
    }
  }
}
