/*
 * Checks ViewCompatHelper's insets listener binding and its elevation calls on a plain View. A
 * bound listener sees each dispatched insets object, and binding null removes it. When the compat
 * dispatch tag is set, a callback already stored on the view stays in charge.
 */
package compat.view;

import static org.junit.Assert.*;

import android.view.*;
import androidx.core.view.WindowInsetsCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import prod.app_vb8bdts2.com.R;

@RunWith(RobolectricTestRunner.class)
public class ViewCompatHelperTest {
    View view = new View(RuntimeEnvironment.getApplication());
    WindowInsets insets = new WindowInsets.Builder().build();
    WindowInsetsCompat got;

    @Test
    public void boundListenerGetsInsetsUntilUnbound() {
        ViewCompatHelper.bindInsetsListener(view, (v, in) -> got = in);
        // Dispatch returns the same insets object, and the listener received a compat wrapper
        // around that very object.
        assertSame(insets, view.dispatchApplyWindowInsets(insets));
        assertSame(insets, got.toWindowInsets());
        got = null;
        ViewCompatHelper.bindInsetsListener(view, null);
        view.dispatchApplyWindowInsets(insets);
        assertNull(got);
        view.setTranslationZ(4);
        // getElevation reads back 6.5 even though translationZ was set to 4 first, so translation
        // is not included.
        ViewCompatHelper.setElevation(view, 6.5f);
        assertEquals(6.5f, ViewCompatHelper.getElevation(view), 0);
    }

    @Test
    public void compatDispatchTagKeepsRestoredCallback() {
        // With a callback stored under the animation-callback tag and the compat dispatch tag
        // true, binding a new listener keeps the stored callback, which consumes the insets, and
        // the new listener is never called.
        view.setTag(R.id.tag_window_insets_animation_callback, (View.OnApplyWindowInsetsListener) (v, in) -> WindowInsets.CONSUMED);
        ViewCompatHelper.bindInsetsListener(view, null);
        view.setTag(R.id.tag_compat_insets_dispatch, true);
        ViewCompatHelper.bindInsetsListener(view, (v, in) -> got = in);
        assertSame(WindowInsets.CONSUMED, view.dispatchApplyWindowInsets(insets));
        assertNull(got);
    }
}
