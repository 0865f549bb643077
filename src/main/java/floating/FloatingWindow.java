/*
 * Touch listener that lets the user drag a view by changing its margins when draggable is true;
 * otherwise it returns false so the view handles touches as usual. Positions are tracked in raw
 * screen coordinates, and a gesture counts as a drag only after it moves at least the touch slop
 * on either axis. A gesture that never became a drag performs a click on release. The view's
 * layout params must be MarginLayoutParams, and config and the screen fields must be set before
 * dragging.
 */
package floating;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Touches of a floating view: when draggable, moving it changes its margins, kept inside the
 * screen below the status bar, and a tap (little movement) still clicks it.
 */
public final class FloatingWindow implements View.OnTouchListener {
    public FloatingWindowConfig config;
    public boolean draggable;
    public int screenWidth;
    public int screenHeight;
    public int statusBarHeight;

    private float lastX;
    private float lastY;
    private boolean moved;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!draggable) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - lastX);
                int dy = (int) (event.getRawY() - lastY);
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (!moved && Math.abs(dx) < slop && Math.abs(dy) < slop) {
                    break;
                }
                moved = true;
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // Keeps the left edge between 0 and screenWidth minus size; for example, width
                // 1080, size 150 and margin 1000 plus dx 50 clamps to 930.
                params.leftMargin = Math.max(0, Math.min(params.leftMargin + dx, screenWidth - config.size));
                params.topMargin = Math.max(statusBarHeight, Math.min(params.topMargin + dy, screenHeight - config.size));
                view.setLayoutParams(params);
                // The reference point moves only once a drag is under way, so small early
                // movements add up until they pass the slop.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    view.performClick();
                }
                break;
        }
        return true;
    }
}
