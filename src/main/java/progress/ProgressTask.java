package progress;

import app.update.ApkDownloader;

/** Mode 1: shows the megabytes downloaded so far in the progress dialog. */
public final class ProgressTask implements Runnable {
    public final ApkDownloader downloader;
    public final int progress;
    public final int mode;

    public ProgressTask(ApkDownloader downloader, int progress, int mode) {
        this.downloader = downloader;
        this.progress = progress;
        this.mode = mode;
    }

    @Override
    public void run() {
        // progress is passed through as is, in whatever unit the dialog's maximum uses.
        downloader.progressDialog.setProgress(progress);
    }
}
