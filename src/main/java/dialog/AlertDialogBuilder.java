/*
 * Turns the fields of an AlertParams into a platform AlertDialog. Title, message, cancelability,
 * both buttons and the dismiss listener are passed as they stand, even when null. An icon is set
 * only for a nonzero resource id, and a list only when items is not null.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;

public final class AlertDialogBuilder {
    public final AlertParams params;

    public AlertDialogBuilder(Context context) {
        this.params = new AlertParams(context);
    }

    public AlertDialog create() {
        AlertDialog.Builder b = new AlertDialog.Builder(params.context)
                .setTitle(params.title).setMessage(params.message).setCancelable(params.cancelable)
                .setPositiveButton(params.positiveButtonText, params.positiveButtonListener)
                .setNegativeButton(params.negativeButtonText, params.negativeButtonListener)
                .setOnDismissListener(params.onDismissListener);
        if (params.iconId != 0) b.setIcon(params.iconId);
        if (params.items != null) b.setItems(params.items, params.itemClickListener);
        return b.create();
    }
}
