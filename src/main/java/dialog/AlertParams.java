package dialog;

import android.content.Context;
import android.content.DialogInterface;

/** The parameters dialog.AlertDialogBuilder builds its dialog from. */
public final class AlertParams {
    public final Context a;
    public int c;
    public CharSequence e;
    public CharSequence g;
    public CharSequence h;
    public DialogInterface.OnClickListener i;
    public CharSequence j;
    public DialogInterface.OnClickListener k;
    public boolean n = true;
    public DialogInterface.OnDismissListener p;
    public CharSequence[] r;
    public DialogInterface.OnClickListener t;

    public AlertParams(Context context) {
        this.a = context;
    }
}
