package openchat

import android.app.Activity
import android.content.DialogInterface

/** Closing the terms warning closes the creation screens. */
class TermsDialogListener(val activity: Activity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        // Runs on every dismissal, whether by a button, back or a tap outside.
        activity.finish()
    }
}
