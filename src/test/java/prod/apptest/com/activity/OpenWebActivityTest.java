/*
 * Opens OpenWebActivity with a Url extra, then drives its floating close button with synthetic
 * touch events. The test checks that the URL loads, where drags move the button, and that a tap
 * closes the screen.
 */
package prod.apptest.com.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenWebActivityTest {
    /**
     * Each event sets only x, with y 0 and time 0; drag sends a down, a move by dx and an up.
     */
    static void touch(View v, int action, int x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 0, 0));
    }

    static void drag(View v, int dx) {
        touch(v, MotionEvent.ACTION_DOWN, 0);
        touch(v, MotionEvent.ACTION_MOVE, dx);
        touch(v, MotionEvent.ACTION_UP, dx);
    }

    @Test
    public void loadsTheUrlAndTheFloatingButtonCloses() {
        Intent intent = new Intent().putExtra("Url", "https://p.example/a");
        OpenWebActivity a = Robolectric.buildActivity(OpenWebActivity.class, intent).setup().get();
        assertEquals("https://p.example/a", shadowOf(a.webView).getLastLoadedUrl());

        View close = a.floatingWindow.config.view;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) close.getLayoutParams();
        drag(close, 100);
        // Before draggable is set, a drag of 100 leaves the left margin at 30. Once draggable, the
        // same drag moves it to 130, and a huge drag stops at screenWidth minus 80.
        assertEquals(30, lp.leftMargin);
        a.floatingWindow.draggable = true;
        drag(close, 100);
        assertEquals(130, lp.leftMargin);
        drag(close, 100000);
        assertEquals(a.floatingWindow.screenWidth - 80, lp.leftMargin);
        assertFalse(a.isFinishing());

        // A down and up with no movement counts as a tap and finishes the activity, which none of
        // the drags above did.
        touch(close, MotionEvent.ACTION_DOWN, 0);
        touch(close, MotionEvent.ACTION_UP, 0);
        assertTrue(a.isFinishing());
    }
}
