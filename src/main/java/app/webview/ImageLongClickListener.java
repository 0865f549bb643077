/*
 * Handles long presses on the web view by checking what was pressed. Image hits open a two-item
 * dialog offering to save the image or cancel, edit fields keep the default behaviour, and every
 * other hit is consumed.
 */
package app.webview;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import dialog.AlertDialogBuilder;
import dialog.AlertParams;

import prod.webapp.com.R;

public final class ImageLongClickListener implements View.OnLongClickListener {
  public final MainWebActivity activity;

  public ImageLongClickListener(MainWebActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onLongClick(View view) {
    MainWebActivity activity = this.activity;
    WebView.HitTestResult hitTestResult = activity.webView.getHitTestResult();
    int type = hitTestResult.getType();
    // Image hit types: offer to save the image
    if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
      // For both image hit types the extra holds the image URL, which is handed to the dialog's
      // listener.
      final String extra = hitTestResult.getExtra();
      final String[] strings = {
        activity.getString(R.string.save_image), activity.getString(R.string.cancel)
      };
      AlertDialogBuilder builder = new AlertDialogBuilder(activity);
      // Mode 0 is used with the item order above, where index 0 is save and index 1 is cancel.
      RetryClickListener listener = new RetryClickListener(activity, extra, 0);
      AlertParams params = builder.params;
      params.items = strings;
      params.itemClickListener = listener;
      Dialog create = builder.create();
      create.show();
      return true;
    } else if (type != WebView.HitTestResult.EDIT_TEXT_TYPE) {
      return true;
    } else {
      return false;
    }
  }
}
