/*
 * Runnable that carries a text and a mode; run passes the text to ToastUtils.show and does not
 * read mode.
 */
package message;

import com.hjq.toast.ToastUtils;

/** Mode 1: shows the text as a toast. */
public final class MessageTask implements Runnable {
    public final String text;
    public final int mode;

    public MessageTask(String text, int mode) {
        this.text = text;
        this.mode = mode;
    }

    @Override
    public void run() {
        ToastUtils.show(text);
    }
}
