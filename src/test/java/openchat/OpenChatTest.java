/*
 * Drives the LINE SDK's CreateOpenChatActivity through its two steps, room details and then
 * profile, using menu items, and reads the result intent it finishes with. Each test starts a
 * fresh activity. The terms test turns agreement off, and the @After method turns it back on so
 * later tests take the agreed path. A plain Application is configured, so Robolectric does not
 * create the app's own application class.
 */
package openchat;

import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.*;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.linecorp.linesdk.openchat.OpenChatApiClient;
import com.linecorp.linesdk.openchat.ui.CreateOpenChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import prod.app_vb8bdts2.com.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenChatTest {
    private CreateOpenChatActivity activity;

    @After
    public void agreeAgain() {
        // Agreement is static state shared by all tests, so it is restored after every test.
        OpenChatApiClient.setAgreedToTerms(true);
    }

    private CreateOpenChatActivity start() {
        return activity = Robolectric.buildActivity(CreateOpenChatActivity.class).setup().get();
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    /**
     * Idles before the action so the options menu exists, and after it so the action's posted work
     * finishes.
     */
    private void menu(int id) {
        shadowOf(getMainLooper()).idle();
        shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * A result counts only once the activity is finishing with RESULT_OK; success and error both
     * use RESULT_OK and differ only in their extras.
     */
    private Intent result() {
        assertTrue(activity.isFinishing());
        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void createsRoomThroughBothSteps() {
        start();
        text(R.id.openchat_name).setText("Room");
        text(R.id.openchat_description).setText("About");
        // Each counter shows the current length over the limit: "Room" is 4 of 50 characters and
        // "About" is 5 of 200.
        assertEquals("4/50", text(R.id.openchat_name_counter).getText().toString());
        assertEquals("5/200", text(R.id.openchat_description_counter).getText().toString());
        text(R.id.openchat_category).performClick();
        // Item 0 of the category dialog is Game.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Game", text(R.id.openchat_category).getText().toString());

        menu(R.id.menu_item_openchat_next);
        text(R.id.openchat_profile_name).setText("Ann");
        menu(R.id.menu_item_create_profile_done);

        // The profile name is kept in the "openchat" preferences under key_profile_name.
        assertEquals("Ann", activity.getSharedPreferences("openchat", 0).getString("key_profile_name", null));
        assertNotNull(result().getSerializableExtra("arg_open_chatroom_info"));
    }

    @Test
    public void emptyNameReturnsErrorAndClearsProgress() {
        start();
        menu(R.id.menu_item_openchat_next);
        // Forces the creating flag on so the progress bar shows, which lets the test see the error
        // path hide it again.
        new ViewModelProvider(activity).get(CreateProfileViewModel.class).isCreatingChatRoom().setValue(true);
        assertEquals(View.VISIBLE, activity.j0.getProgressBar().getVisibility());
        // With no name entered, done finishes with an error extra and no room info.
        menu(R.id.menu_item_create_profile_done);

        assertEquals(View.GONE, activity.j0.getProgressBar().getVisibility());
        Intent result = result();
        assertNotNull(result.getStringExtra("arg_error_result"));
        assertFalse(result.hasExtra("arg_open_chatroom_info"));
    }

    @Test
    public void termsWarningOffersLineOnlyWhenInstalled() {
        OpenChatApiClient.setAgreedToTerms(false);
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OK", dialog.getButton(BUTTON_POSITIVE).getText().toString());
        // Without LINE installed, the dialog offers only OK, and the negative button is not
        // visible.
        assertNotEquals(View.VISIBLE, dialog.getButton(BUTTON_NEGATIVE).getVisibility());

        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        line.versionName = "14.0";
        // Once a package named jp.naver.line.android is installed, the positive button reads Open
        // LINE, and the negative button closes the activity.
        shadowOf(activity.getPackageManager()).installPackage(line);
        start();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Open LINE", dialog.getButton(BUTTON_POSITIVE).getText().toString());
        dialog.getButton(BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = line.packageName;
        main.activityInfo.name = line.packageName + ".Main";
        // With a launcher activity resolvable in that package, Open LINE starts it by class name
        // and then finishes.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(line.packageName), main);
        start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(main.activityInfo.name, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
