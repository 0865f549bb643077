/*
 * Handles clicks in two dialogs of the web screen, chosen by mode. Mode 1 treats the activity as
 * an X5_Activity, clears its retryDialogShown flag and reruns its speed test with a latch already
 * at zero. Any other mode treats extra as an image URL and acts only on item 0. It saves the image
 * into the app's external Pictures directory on a background thread while a MessageDialog shows.
 * It then posts the dialog's dismissal and ActionRunnable mode 1 on success, or mode 2 on failure,
 * to the UI thread.
 */
package app.webview;

import android.content.DialogInterface;

import java.util.concurrent.CountDownLatch;

import prod.apptest.com.activity.X5_Activity;

/**
 * Dialog clicks of the web screen: mode 0 the long-pressed image's menu (extra is the image URL,
 * item 0 "save image"), mode 1 the retry dialog (extra is the speed test's latch).
 */
public final class RetryClickListener implements DialogInterface.OnClickListener {
    public final MainWebActivity activity;
    public final Object extra;
    public final int mode;

    public RetryClickListener(MainWebActivity activity, Object extra, int mode) {
        this.activity = activity;
        this.extra = extra;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mode == 1) {
            X5_Activity screen = (X5_Activity) activity;
            screen.retryDialogShown = false;
            screen.runSpeedTest(new CountDownLatch(0));
            return;
        }
        if (which != 0) {
            return;
        }
        // "save image": download off the UI thread with the message dialog showing, then toast.
        String url = (String) extra;
        app.ui.MessageDialog progress = new app.ui.MessageDialog(activity);
        progress.show();
        new Thread(() -> {
            String dir = android.os.Environment.DIRECTORY_PICTURES;
            String name = "IMG_" + System.currentTimeMillis();
            boolean saved;
            // A data URL is decoded in place through saveDataUrl, and its extension follows the
            // declared type prefix, so any type other than JPEG gets .png.
            if (url.startsWith("data:")) {
                saved = activity.saveDataUrl(url, dir, name + (url.startsWith("data:image/jpeg") ? ".jpg" : ".png"));
            } else {
                try {
                    java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                    try (java.io.InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            bytes.write(buffer, 0, n);
                        }
                    }
                    // The content type must be exactly image/jpeg to give .jpg; a value with
                    // parameters appended, or a null type, falls to .png.
                    String ext = "image/jpeg".equals(connection.getContentType()) ? ".jpg" : ".png";
                    saved = activity.saveFile(bytes.toByteArray(), dir, name + ext) != null;
                } catch (Exception e) {
                    saved = false;
                }
            }
            activity.webView.post(progress::dismiss);
            activity.webView.post(new ActionRunnable(activity, saved ? 1 : 2));
        }).start();
    }
}
