/*
 * Reacts to creation-screen LiveData for the open-chat activity, with mode picking the reaction:
 * mode 0 returns the created room info, mode 1 returns an error, mode 2 toggles the progress bar,
 * and any other mode shows a terms warning dialog. Modes 0 and 1 both finish the activity with
 * RESULT_OK, so the caller tells them apart by which extra is present.
 */
package openchat

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ProgressBar

import androidx.lifecycle.Observer

import com.linecorp.linesdk.auth.internal.c_2
import com.linecorp.linesdk.openchat.OpenChatRoomInfo
import com.linecorp.linesdk.openchat.ui.CreateOpenChatActivity

import dialog.AlertDialogBuilder
import common.ChatRoomErrorResult

import prod.app_vb8bdts2.com.R

class CreateOpenChatObserver(val activity: CreateOpenChatActivity, val mode: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (mode) {
            0 -> {
                // The info may be null; it is still returned under arg_open_chatroom_info.
                val info = value as OpenChatRoomInfo?
                activity.setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra("arg_open_chatroom_info", info))
                activity.finish()
            }
            1 -> {
                val errorResult = value as ChatRoomErrorResult
                activity.setResult(Activity.RESULT_OK, Intent().putExtra("arg_error_result", errorResult.error))
                activity.finish()
            }
            2 -> {
                val isCreatingChatRoom = value as Boolean
                val progressBar: View = activity.j0.progressBar as ProgressBar
                progressBar.visibility = if (isCreatingChatRoom) View.VISIBLE else View.GONE
            }
            else -> {
                val shouldShowWarning = value as Boolean
                // A false value does nothing, so the dialog appears only when the flag is true.
                if (!shouldShowWarning) return
                // When c_2.a returns non-null, the dialog gets positive and negative buttons with
                // DialogButtonListener modes 0 and 1; otherwise it gets a single OK button with
                // mode 2. TermsDialogListener is set on dismiss in both cases.
                val isLineInstalled = c_2.a(activity) != null

                AlertDialogBuilder(activity).apply {
                    params.message = params.context.getText(R.string.openchat_not_agree_with_terms)
                    params.onDismissListener = TermsDialogListener(activity)
                    if (isLineInstalled) {
                        val openLineListener = DialogButtonListener(activity, 0)
                        params.positiveButtonText = params.context.getText(R.string.open_line)
                        params.positiveButtonListener = openLineListener
                        val cancelListener = DialogButtonListener(activity, 1)
                        params.negativeButtonText = params.context.getText(R.string.common_cancel)
                        params.negativeButtonListener = cancelListener
                    } else {
                        val okListener = DialogButtonListener(activity, 2)
                        params.positiveButtonText = params.context.getText(android.R.string.ok)
                        params.positiveButtonListener = okListener
                    }
                    create().show()
                }
            }
        }
    }
}
