package app.update;

/** Mode 1: the APK's length is known, so the progress dialog counts up to it in whole megabytes. */
public final class ProgressMaxRunnable implements Runnable {
    public final ApkDownloader downloader;
    public final long length;
    public final int mode;

    public ProgressMaxRunnable(ApkDownloader downloader, long length, int mode) {
        this.downloader = downloader;
        this.length = length;
        this.mode = mode;
    }

    @Override
    public void run() {
        downloader.progressDialog.setIndeterminate(false);
        // Integer division truncates to whole MiB: 52,428,800 bytes gives 50, and anything under 1
        // MiB gives 0.
        downloader.progressDialog.setMax((int) (length / 1048576L));
    }
}
