package openchat

import android.app.Activity
import android.content.DialogInterface

/** The terms warning's buttons: mode 0 opens the LINE app, the others close the screens. */
class DialogButtonListener(val activity: Activity, val mode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (mode == 0) {
            // Null when that package is not installed; the button then does nothing.
            activity.packageManager.getLaunchIntentForPackage("jp.naver.line.android")
                ?.let { activity.startActivity(it) }
        } else {
            // Any mode but 0 closes the activity hosting the dialog.
            activity.finish()
        }
    }
}
