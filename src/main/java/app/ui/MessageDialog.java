/*
 * A dialog that shows one line of text in its own inflated layout, starting with a prompt string
 * resource; setMessage writes into that layout's text view instead of the stock AlertDialog
 * message area.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.webview.MainWebActivity;

import prod.app_vb8bdts2.com.R;

public final class MessageDialog extends AlertDialog {
    public final TextView messageView;

    public MessageDialog(MainWebActivity activity) {
        super(activity);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.progress_avld, null);
        messageView = view.findViewById(com.appsflyer.R.id.message);
        messageView.setText(getContext().getResources().getString(R.string.prompt1));
        setView(view);
    }

    @Override
    public final void setMessage(CharSequence message) {
        messageView.setText(message);
    }
}
