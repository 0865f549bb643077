/*
 * Downloads an update package over HTTP into the app's external files directory on a background
 * thread, and posts every dialog change to the main looper. The blocking execute call means run
 * must not be called on the main thread. Dialog work goes through UpdateTask codes: 0 makes the
 * progress indeterminate when the size is unknown, 1 launches the installer once the file is fully
 * written, and 2 dismisses. Handler posts run in order, so on success the install request is
 * handled before the dismiss.
 */
package app.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import message.MessageTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import prod.app_vb8bdts2.com.R;

import progress.ProgressTask;

public final class ApkDownloader implements Runnable {
    public final Handler mainHandler;
    public final Context appContext;
    public final String downloadUrl;
    public final ProgressDialog progressDialog;

    public ApkDownloader(ProgressDialog progressDialog, Context appContext, String downloadUrl) {
        // Bound to the main looper so posted tasks can touch the dialog whatever thread calls run.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.progressDialog = progressDialog;
        this.appContext = appContext.getApplicationContext();
        this.downloadUrl = downloadUrl;
    }

    public final void dismissDialog() {
        UpdateTask task = new UpdateTask(this, 2);
        mainHandler.post(task);
    }

    @Override
    public void run() {
        Context context = appContext;
        Handler handler = mainHandler;
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.method("GET", null);
        builder.url(downloadUrl);
        Request request = builder.build();
        try (Response response = client.newCall(request).execute()) {
            boolean successful = response.isSuccessful();
            ResponseBody body = response.body();
            if (successful && body != null) {
                long contentLength = body.contentLength();
                if (contentLength > 0L) {
                    handler.post(new ProgressMaxRunnable(this, contentLength, 1));
                } else {
                    UpdateTask task = new UpdateTask(this, 0);
                    handler.post(task);
                }
                // UpdateTask reads back this same directory and file name when it builds the
                // install URI, so both must change together.
                File outputFile = new File(context.getExternalFilesDir(null), "update.apk");
                try (InputStream in = body.source().inputStream();
                     FileOutputStream out = new FileOutputStream(outputFile)) {
                    long downloaded = 0L;
                    long total = contentLength;
                    byte[] buffer = new byte[8192];
                    // With a known length, progress is posted once per chunk read; at 3,500,000
                    // bytes downloaded it is 3,500,000 / 1,048,576 = 3.
                    for (int count; (count = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, count);
                        downloaded += count;
                        if (total > 0L) {
                            // Progress is reported in whole megabytes.
                            int progress = (int) (downloaded / 1048576L);
                            handler.post(new ProgressTask(this, progress, 1));
                        }
                    }
                    // Forces the bytes to storage before the install task is queued, so the
                    // installer reads a complete file.
                    out.getFD().sync();
                }
                UpdateTask task = new UpdateTask(this, 1);
                handler.post(task);
                // The finally block still runs after this return and queues the dismiss behind the
                // install task.
                return;
            }
            MessageTask errorTask = new MessageTask(context.getResources().getString(R.string.apk_install_failed), 1);
            handler.post(errorTask);
            dismissDialog();
            return;
        } catch (IOException e) {
            MessageTask errorTask = new MessageTask(context.getResources().getString(R.string.apk_install_failed), 1);
            handler.post(errorTask);
        } finally {
            // Runs on every exit, including the error paths.
            dismissDialog();
        }
    }
}
