/*
 * Keeps one Matrix as the image transform, shown through ImageView's MATRIX scale type. setScale
 * rebuilds it as a centred scale, and onSizeChanged replays it, so a scale asked for before layout
 * takes effect once the view has a size. Pinches and double taps go through zoomTo, which clamps
 * between the minimum and maximum scales and scales about the focus point. One-finger drags
 * translate the matrix directly. Every change ends in applyMatrix, which shifts the mapped picture
 * back into the allowed bounds before showing it.
 */
package com.aldaza.interactionworks.ui.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers, pans with one and zooms in on a double tap.
 * Scales are absolute: a scale of 1 shows one picture pixel on one screen pixel; the caller sets
 * the picture's scale with setScale after setImageDrawable. Where the picture is smaller than the
 * view it can move within the view; where it is larger it always covers the view.
 */
public class PhotoView extends ImageView {

    private final Matrix matrix = new Matrix();
    /**
     * Buffer for Matrix.getValues, reused so gestures do not allocate on every step.
     */
    private final float[] values = new float[9];
    /**
     * Rectangle reused by applyMatrix for the picture's mapped bounds.
     */
    private final RectF rect = new RectF();

    private float minimumScale = 1f;
    private float mediumScale = 2f;
    private float maximumScale = 3f;
    /** The scale asked for by setScale, applied again when the view is laid out; 0 for none. */
    private float requestedScale;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX is the scale type under which setImageMatrix takes effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is relative to the previous event, so it is multiplied onto the
                // current scale to get an absolute target. Example: at scale 1.5 a factor of 1.2
                // asks for 1.8.
                zoomTo(currentScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report scrolls and double taps
                // for this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY point against the finger's move, so they are negated to
                // make the picture follow the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below the medium scale a double tap zooms in to it, otherwise back out.
                float scale = currentScale();
                // The 0.01 margin treats a scale just under medium as being at it, so a second
                // double tap zooms back out.
                zoomTo(scale < mediumScale - 0.01f ? mediumScale : minimumScale, e.getX(), e.getY());
                return true;
            }
        });
    }

    /** The largest zoom. */
    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    /** The zoom a double tap goes to. */
    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    /** The smallest zoom. */
    public void setMinimumScale(float minimumScale) {
        this.minimumScale = minimumScale;
    }

    /**
     * Shows the picture at this scale of its own pixels, centred in the view (scale 0.5 shows a
     * 1000 px wide picture 500 px wide).
     */
    public void setScale(float scale) {
        requestedScale = scale;
        Drawable d = getDrawable();
        // Without a drawable or a size the request is only stored; onSizeChanged applies it later.
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        matrix.reset();
        matrix.postScale(scale, scale);
        // Example: a 1000x800 picture at scale 0.5 in a 600x600 view becomes 500x400 and is offset
        // by (50, 100).
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
                (getHeight() - d.getIntrinsicHeight() * scale) / 2);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (requestedScale > 0) {
            setScale(requestedScale);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no picture, touches get plain ImageView handling.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress the gesture detector is not fed, so the same fingers do not
        // also pan or count as taps.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private float currentScale() {
        matrix.getValues(values);
        // MSCALE_X is the whole scale here, because only uniform scales and translations enter
        // this matrix.
        return values[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        scale = Math.max(minimumScale, Math.min(maximumScale, scale));
        // Scaling about the focus point keeps that point fixed on screen. Example: going from
        // scale 2 to a clamped 3 gives a factor of 1.5.
        float factor = scale / currentScale();
        matrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /** Keeps the picture in place (see the class comment) and shows the matrix. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
            // Applying the correction as a post-translation moves the picture without changing its
            // scale.
            matrix.postTranslate(correction(rect.left, rect.right, getWidth()),
                    correction(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    private static float correction(float start, float end, int size) {
        if (end - start <= size) {
            // Smaller than the view: stay inside it.
            if (start < 0) {
                return -start;
            }
            if (end > size) {
                return size - end;
            }
        } else {
            // Larger than the view: leave no gap at either side.
            if (start > 0) {
                return -start;
            }
            if (end < size) {
                return size - end;
            }
        }
        return 0;
    }
}
