// Stand-in for the com.hjq.toast library (not served by Maven): shows a real android.widget.Toast
// with the layout given to setView, whose @android:id/message TextView gets the text.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {
    private static Application app;
    private static int gravity, xOffset, yOffset, layoutId;

    public static void init(Application application) {
        app = application;
    }

    public static void setGravity(int g, int x, int y) {
        gravity = g;
        xOffset = x;
        yOffset = y;
    }

    public static void setView(int layout) {
        layoutId = layout;
    }

    /** Safe from any thread: the toast is shown on the main thread. */
    public static void show(CharSequence text) {
        new Handler(Looper.getMainLooper()).post(() -> showNow(text));
    }

    private static void showNow(CharSequence text) {
        Toast toast = new Toast(app);
        View view = LayoutInflater.from(app).inflate(layoutId, null);
        ((TextView) view.findViewById(android.R.id.message)).setText(text);
        toast.setView(view);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
