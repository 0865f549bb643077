/*
 * Shows a dialog that cannot be cancelled, with a 120-pixel square view that draws a 270-degree
 * arc above a text view. The arc's start angle comes from a ValueAnimator that sweeps 0 to 360
 * degrees each second and repeats without end. Each animation update invalidates the view, so
 * onDraw reads the current angle and draws the arc rotated by it. When the inner view's
 * drawDynamic is false, the arc is drawn still at angle 0. Dismissing the dialog cancels the
 * animator before closing, so no further updates invalidate the hidden view.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The loading dialog of the web screen: a spinning arc above a text. */
public final class LoadingDialog extends Dialog {
    public long state;
    public String message;
    public boolean drawDynamic = true;
    public final DynamicView dynamicView;
    public final TextView textView;
    public final ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        dynamicView = new DynamicView(context);
        textView = new TextView(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(dynamicView, new LinearLayout.LayoutParams(120, 120));
        layout.addView(textView);
        setContentView(layout);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> dynamicView.invalidate());
    }

    /** Back to the first frame of the animation. */
    public void reset() {
        animator.setCurrentPlayTime(0);
    }

    @Override
    public void dismiss() {
        animator.cancel();
        super.dismiss();
    }

    public final class DynamicView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean drawDynamic = true;

        DynamicView(Context context) {
            super(context);
            paint.setColor(Color.DKGRAY);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(8f);
        }

        public void setDrawDynamic(boolean drawDynamic) {
            this.drawDynamic = drawDynamic;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float start = drawDynamic ? (Float) animator.getAnimatedValue() : 0f;
            // The oval is inset 8 pixels on every side, so the 8-pixel centred stroke stays inside
            // the view; in the 120-pixel view it spans 8 to 112, and the 270-degree sweep leaves a
            // quarter-circle gap.
            canvas.drawArc(8, 8, getWidth() - 8, getHeight() - 8, start, 270, false, paint);
        }
    }
}
