package com.google.android.material.datepicker;

import app.update.ApkDownloader;

/** Mode 1: the APK's length is known, so the progress dialog counts up to it in whole megabytes. */
public final class i_2 implements Runnable {
    public final ApkDownloader downloader;
    public final long length;
    public final int mode;

    public i_2(ApkDownloader downloader, long length, int mode) {
        this.downloader = downloader;
        this.length = length;
        this.mode = mode;
    }

    @Override
    public void run() {
        downloader.progressDialog.setIndeterminate(false);
        downloader.progressDialog.setMax((int) (length / 1048576L));
    }
}
