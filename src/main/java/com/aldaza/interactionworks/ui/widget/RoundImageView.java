/*
 * Draws the normal ImageView content into an offscreen layer, then masks that layer with a filled
 * circle, so only the circular part is shown.
 */
package com.aldaza.interactionworks.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose content (any drawable) is clipped to the largest circle that fits inside
 * its padding.
 */
public class RoundImageView extends ImageView {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps what was drawn only where the circle is drawn.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Before layout there is nothing to draw, and a zero-size layer is avoided.
        if (w == 0 || h == 0) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int contentW = w - left - getPaddingRight();
        int contentH = h - top - getPaddingBottom();
        // Example: a 100x80 view with 10 px padding on every side has 80x60 of content, so the
        // radius is 30 and the centre is (50, 40).
        float radius = Math.min(contentW, contentH) / 2f;

        // The offscreen layer makes DST_IN cut only this view's pixels, not whatever is already
        // drawn beneath it.
        int saveCount = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.drawCircle(left + contentW / 2f, top + contentH / 2f, radius, maskPaint);
        // Restoring composites the masked layer back onto the canvas.
        canvas.restoreToCount(saveCount);
    }
}
