/*
 * Adapts an AndroidX OnApplyWindowInsetsListener to the platform View listener. Each platform
 * WindowInsets is wrapped as WindowInsetsCompat relative to the stored view and handed to the
 * listener. The listener's answer is converted back to platform insets for the framework.
 */
package compat.view;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

final class InsetsListenerWrapper implements View.OnApplyWindowInsetsListener {
    private final View view;
    private final OnApplyWindowInsetsListener listener;

    InsetsListenerWrapper(View view, OnApplyWindowInsetsListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        WindowInsetsCompat compat = WindowInsetsCompat.toWindowInsetsCompat(insets, view);
        return listener.onApplyWindowInsets(v, compat).toWindowInsets();
    }
}
