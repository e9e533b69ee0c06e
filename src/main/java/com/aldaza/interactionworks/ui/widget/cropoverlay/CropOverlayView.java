/*
 * Draws a dimmed mask with a bordered hole over the view and publishes the hole's edges to the
 * shared Edge enum. setCropSize and onSizeChanged both recompute the window. updateWindow does
 * nothing until both sizes are positive, so setCropSize may come before or after layout. onDraw
 * then paints four mask strips around the window and a border one density pixel wide along it.
 */
package com.aldaza.interactionworks.ui.widget.cropoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.aldaza.interactionworks.ui.widget.cropoverlay.edge.Edge;

/**
 * Dims everything but the crop window: the crop size in pixels, shrunk to the largest rectangle
 * of its ratio that fits the view when it is larger, centred. It lies over the photo view, with
 * the same bounds, and puts the window's edges in Edge as soon as both the crop size and its own
 * size are known.
 */
public class CropOverlayView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF window = new RectF();

    private int cropWidth;
    private int cropHeight;

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /** Sets the crop window's size in pixels (see the class comment). */
    public void setCropSize(int width, int height) {
        cropWidth = width;
        cropHeight = height;
        // Before layout getWidth and getHeight are 0, so this only stores the size and
        // onSizeChanged computes the window later.
        updateWindow(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateWindow(w, h);
    }

    private void updateWindow(int viewWidth, int viewHeight) {
        if (viewWidth <= 0 || viewHeight <= 0 || cropWidth <= 0 || cropHeight <= 0) {
            return;
        }
        // Example: a 1000x500 crop in an 800x600 view gives scale min(1, 0.8, 1.2) = 0.8, a
        // 800x400 window from top 100. A crop smaller than the view keeps its size, because the
        // scale is capped at 1.
        float scale = Math.min(1f, Math.min(viewWidth / (float) cropWidth, viewHeight / (float) cropHeight));
        float width = cropWidth * scale;
        float height = cropHeight * scale;
        float left = (viewWidth - width) / 2;
        float top = (viewHeight - height) / 2;
        window.set(left, top, left + width, top + height);
        // Edge is static, so each update overwrites the coordinates every reader sees.
        Edge.LEFT.setCoordinate(window.left);
        Edge.TOP.setCoordinate(window.top);
        Edge.RIGHT.setCoordinate(window.right);
        Edge.BOTTOM.setCoordinate(window.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stays empty until updateWindow has run with positive sizes, so nothing is drawn before
        // then.
        if (window.isEmpty()) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // Top and bottom strips span the full width; the side strips cover only the rows between
        // window.top and window.bottom, so no area is dimmed twice.
        canvas.drawRect(0, 0, w, window.top, maskPaint);
        canvas.drawRect(0, window.bottom, w, h, maskPaint);
        canvas.drawRect(0, window.top, window.left, window.bottom, maskPaint);
        canvas.drawRect(window.right, window.top, w, window.bottom, maskPaint);
        canvas.drawRect(window, borderPaint);
    }
}
