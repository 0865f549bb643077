/*
 * Static helpers that pass view tinting, elevation, transition name and nested-scroll calls
 * straight to the platform View methods, plus window-insets handling kept in view tags.
 * bindInsetsListener wraps a caller's listener and installs it on the view.
 * dispatchApplyWindowInsets reads the listener stored under the animation-callback tag and hands
 * it the insets. computeInsets converts compat insets to platform insets so the view can consume
 * system window insets.
 */
package compat.view;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.appsflyer.R;

public abstract class ViewCompatHelper {
    public static void bindInsetsListener(final View view, final OnApplyWindowInsetsListener listener) {
        InsetsListenerWrapper wrapper = null;
        if (listener != null) {
            wrapper = new InsetsListenerWrapper(view, listener);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Below API 30 the wrapper is also kept in a tag, and a null listener clears that tag.
            view.setTag(R.id.tag_on_apply_window_listener, wrapper);
        }

        // When the compat dispatch tag is present the platform listener is left as it is, so only
        // the tag is updated.
        if (view.getTag(prod.app_vb8bdts2.com.R.id.tag_compat_insets_dispatch) != null) {
            return;
        }

        if (wrapper != null) {
            view.setOnApplyWindowInsetsListener(wrapper);
        } else {
            // With no caller listener, falls back to whatever listener sits in the
            // animation-callback tag; if that tag is empty the platform listener is cleared.
            view.setOnApplyWindowInsetsListener((View.OnApplyWindowInsetsListener)
                    view.getTag(R.id.tag_window_insets_animation_callback));
        }
    }

    public static ColorStateList getBackgroundTint(View view) {
        return view.getBackgroundTintList();
    }

    public static PorterDuff.Mode getBackgroundTintMode(View view) {
        return view.getBackgroundTintMode();
    }

    public static String getTransitionName(View view) {
        return view.getTransitionName();
    }

    public static float getElevation(View view) {
        return view.getElevation();
    }

    public static void setBackgroundTint(View view, ColorStateList tintList) {
        view.setBackgroundTintList(tintList);
    }

    public static void setBackgroundTintMode(View view, PorterDuff.Mode mode) {
        view.setBackgroundTintMode(mode);
    }

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }

    public static void dispatchApplyWindowInsets(WindowInsets insets, View view) {
        View.OnApplyWindowInsetsListener listener = (View.OnApplyWindowInsetsListener)
                view.getTag(R.id.tag_window_insets_animation_callback);
        if (listener != null) {
            listener.onApplyWindowInsets(view, insets);
        }
    }

    public static WindowInsetsCompat computeInsets(
            View view, WindowInsetsCompat eff, Rect outLocalRect) {
        WindowInsets windowInsets = eff.toWindowInsets();
        if (windowInsets != null) {
            WindowInsets result = view.computeSystemWindowInsets(windowInsets, outLocalRect);
            return WindowInsetsCompat.toWindowInsetsCompat(result, view);
        } else {
            // With no platform insets to work from, the local rect is emptied and the input is
            // returned unchanged.
            outLocalRect.setEmpty();
        }
        return eff;
    }

    public static void stopNestedScroll(View view) {
        view.stopNestedScroll();
    }
}
