/*
 * Shows a spinning arc centred in a frame. The arc's rotation runs only while the view is
 * attached, starting on attach and cleared on detach, so a reattached view starts spinning again.
 */
package com.aldaza.interactionworks.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.aldaza.interactionworks.R;

/**
 * The spinner of the loading dialog. The spinning arc is an inner view, so a background set on
 * this view stays still while the arc turns (R.anim.loading) for as long as it is attached.
 */
public class LoadingView extends FrameLayout {

    private View spinner;

    public LoadingView(Context context) {
        super(context);
        // 40 dp in pixels: at density 2.0 the arc is 80 px square.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        spinner = new ArcView(context);
        addView(spinner, new LayoutParams(size, size, Gravity.CENTER));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Animating the inner view rather than this frame keeps the frame's background still.
        spinner.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing before the superclass detaches stops the animation from running while the view
        // is off screen.
        spinner.clearAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * A faint ring with a three-quarter arc over it.
     */
    private static class ArcView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();

        ArcView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // 3 dp stroke, so 6 px at density 2.0.
            paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A stroke is centred on the path, so the oval is inset by half its width to keep it
            // unclipped. With a 6 px stroke on an 80 px view, the oval spans 3 to 77.
            float half = paint.getStrokeWidth() / 2;
            oval.set(half, half, getWidth() - half, getHeight() - half);
            // Alpha 0x4D is 77 of 255, about 30 percent opaque white.
            paint.setColor(0x4DFFFFFF);
            canvas.drawOval(oval, paint);
            paint.setColor(Color.WHITE);
            // Starts at 12 o'clock and sweeps 270 degrees clockwise to 9 o'clock, leaving the
            // top-left quarter open.
            canvas.drawArc(oval, -90, 270, false, paint);
        }
    }
}
