/*
 * Holds the settings one AlertDialog is built from: a fixed context, optional texts, listeners and
 * list items, and an icon resource id in which 0 means no icon. Dialogs can be cancelled unless
 * cancelable is set to false.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;

/** The parameters dialog.AlertDialogBuilder builds its dialog from. */
public final class AlertParams {
    public final Context context;
    public int iconId;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;
    public boolean cancelable = true;
    public DialogInterface.OnDismissListener onDismissListener;
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemClickListener;

    public AlertParams(Context context) {
        this.context = context;
    }
}
