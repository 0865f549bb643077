/*
 * Runs the in-app update check end to end against a local HTTP server. update starts the server,
 * points AppTestApp.updateUrl at it, launches both screens and polls for a ProgressDialog until it
 * closes. The first test allows package installs, then checks the downloaded file, the dialog's
 * final progress, that the version was checked once, and the install intent's content URI. The
 * second test gets a 404 for the APK and checks the failure toast and that the dialog is closed.
 */
package app.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import prod.apptest.com.AppTestApp;
import prod.apptest.com.activity.*;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Incremented on the server's thread for each /latest request; the success test expects
     * exactly one check even though two activities are set up.
     */
    private int checks;

    private ProgressDialog update(String apkPath) throws Exception {
        // Port 0 asks the system for any free port, so tests never depend on a fixed one.
        var server = HttpServer.create(new InetSocketAddress(0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        byte[] json = ("{\"version\":\"9.9.9\",\"url\":\"" + base + apkPath + "\"}").getBytes();
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/latest")) checks++;
            // Only /app.apk gets the large zero-filled body; every other path, /latest included,
            // gets the version JSON, whose url points back at this same server.
            byte[] body = path.equals("/app.apk") ? new byte[2621440] : json;
            // The 404 for /x makes the download fail while /latest still answers normally.
            ex.sendResponseHeaders(path.equals("/x") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        AppTestApp.updateUrl = base + "/latest";
        Robolectric.buildActivity(X5_Activity.class).setup();
        Robolectric.buildActivity(OpenWebActivity.class).setup();
        ProgressDialog dialog = null;
        // Polls up to 100 times, 100 ms apart, while no dialog has been seen or the last one seen
        // is still showing, so the loop ends once it closes or after about ten seconds.
        for (int i = 0; i < 100 && (dialog == null || dialog.isShowing()); i++, Thread.sleep(100)) {
            ShadowLooper.idleMainLooper();
            // Keeps the last ProgressDialog in the shown list, which is the one returned.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) dialog = (ProgressDialog) d;
        }
        server.stop(0);
        return dialog;
    }

    @Test
    public void newVersionIsDownloadedAndInstalled() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        var dialog = update("/app.apk");
        assertEquals(2621440, new File(app.getExternalFilesDir(null), "update.apk").length());
        assertEquals(2, dialog.getMax());
        assertEquals(2, dialog.getProgress());
        assertEquals(1, checks);
        assertEquals("content://prod.app_vb8bdts2.com.fileprovider/update/update.apk",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void failedDownloadToastsAndClosesTheDialog() throws Exception {
        assertFalse(update("/x").isShowing());
        assertEquals(app.getString(prod.app_vb8bdts2.com.R.string.apk_install_failed), ((TextView) ShadowToast
                .getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
    }
}
