package app.webview;

import android.content.DialogInterface;

/** Dialog button clicks; mode 1 dismisses the dialog (the JS alert's OK). */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public DialogClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every other mode does nothing here.
        if (mode == 1) {
            dialog.dismiss();
        }
    }
}
