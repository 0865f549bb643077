/*
 * Carries one dialog or install step from the download thread to the main thread, chosen by an
 * action code: 0 switches the progress dialog to indeterminate, 1 hands the downloaded package to
 * the system installer, and any other value dismisses the dialog. The install step reads the fixed
 * file the downloader wrote, exposes it through a FileProvider content URI, and grants the
 * installer read access to it.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;
import util.AppLog;

import com.hjq.toast.ToastUtils;

import java.io.File;

import prod.app_vb8bdts2.com.R;

public final class UpdateTask implements Runnable {

    public final ApkDownloader downloader;
    public final int action;

    public UpdateTask(ApkDownloader downloader, int action) {
        this.action = action;
        this.downloader = downloader;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                downloader.progressDialog.setIndeterminate(true);
                break;
            }
            case 1: {
                Context appContext = downloader.appContext;
                // From API 26 installing needs the user to allow this app as an unknown source;
                // without that, the settings screen for this package is opened and the install
                // stops with a failure toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !appContext.getPackageManager().canRequestPackageInstalls()) {
                    try {
                        Intent settingsIntent = new Intent(
                                "android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                                Uri.parse("package:" + appContext.getPackageName()));
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(settingsIntent);
                    } catch (Exception ignored) {
                    }
                    ToastUtils.show(appContext.getResources().getString(R.string.apk_install_failed));
                    return;
                }

                File apkFile = new File(appContext.getExternalFilesDir(null), "update.apk");
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The authority must match a FileProvider declared for this package whose paths
                // cover the external files directory, or getUriForFile throws.
                Uri apkUri = FileProvider.getUriForFile(
                        appContext,
                        appContext.getPackageName() + ".fileprovider",
                        apkFile);
                installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");

                try {
                    appContext.startActivity(installIntent);
                } catch (Exception e) {
                    AppLog.warn("start installer failed", e);
                    ToastUtils.show(appContext.getResources().getString(R.string.apk_install_failed));
                }
                break;
            }
            default: {
                try {
                    // Exceptions from dismissing are ignored so a stale dialog cannot break the
                    // main thread.
                    downloader.progressDialog.dismiss();
                } catch (Exception ignored) {
                }
                break;
            }
        }
    }
}
