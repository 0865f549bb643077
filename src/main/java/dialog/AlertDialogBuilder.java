package dialog;

import android.app.AlertDialog;
import android.content.Context;

import androidx.appcompat.app.e_2;

public final class AlertDialogBuilder {
    public final Object params;

    public AlertDialogBuilder(Context context) {
        this.params = new e_2(context);
    }

    public AlertDialog create() {
        e_2 p = (e_2) params;
        AlertDialog.Builder b = new AlertDialog.Builder(p.a)
                .setTitle(p.e).setMessage(p.g).setCancelable(p.n)
                .setPositiveButton(p.h, p.i).setNegativeButton(p.j, p.k)
                .setOnDismissListener(p.p);
        if (p.c != 0) b.setIcon(p.c);
        if (p.r != null) b.setItems(p.r, p.t);
        return b.create();
    }
}
