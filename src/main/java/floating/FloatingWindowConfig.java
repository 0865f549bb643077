package floating;

import android.app.Activity;
import android.view.View;

/** Where a floating view sits on the activity's decor view: left/top margins and its square size. */
public final class FloatingWindowConfig {
    public Activity activity;
    public int left;
    public int top;
    /**
     * One value serves as both the width and the height of the square.
     */
    public int size;
    public View view;
}
