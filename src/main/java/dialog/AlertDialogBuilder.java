package dialog;

import android.app.AlertDialog;
import android.content.Context;


public final class AlertDialogBuilder {
    public final Object params;

    public AlertDialogBuilder(Context context) {
        this.params = new AlertParams(context);
    }

    public AlertDialog create() {
        AlertParams p = (AlertParams) params;
        AlertDialog.Builder b = new AlertDialog.Builder(p.a)
                .setTitle(p.e).setMessage(p.g).setCancelable(p.n)
                .setPositiveButton(p.h, p.i).setNegativeButton(p.j, p.k)
                .setOnDismissListener(p.p);
        if (p.c != 0) b.setIcon(p.c);
        if (p.r != null) b.setItems(p.r, p.t);
        return b.create();
    }
}
