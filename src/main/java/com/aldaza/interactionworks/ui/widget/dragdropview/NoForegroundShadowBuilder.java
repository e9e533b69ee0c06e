/*
 * Supplies a drag shadow the size of the view, anchored at a given touch point, and drawn with the
 * view's foreground drawable removed for that one draw. From API 23 every View has a foreground;
 * below that only FrameLayout does, and any other view is drawn as it is.
 */
package com.aldaza.interactionworks.ui.widget.dragdropview;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A drag shadow that draws the view without its foreground (e.g. a pressed-state ripple), held at
 * the given touch point.
 */
public class NoForegroundShadowBuilder extends View.DragShadowBuilder {

    private final Point touchPoint;

    public NoForegroundShadowBuilder(View view, Point touchPoint) {
        super(view);
        this.touchPoint = touchPoint;
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
        View view = getView();
        // The system refuses an empty shadow.
        shadowSize.set(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
        // The touch point is used as given; DragSortAdapter clamps it into the view before
        // building the shadow.
        shadowTouchPoint.set(touchPoint.x, touchPoint.y);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onDrawShadow(Canvas canvas) {
        View view = getView();
        Drawable foreground = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            foreground = view.getForeground();
            // The foreground is set back right after drawing, so the live view ends up unchanged.
            view.setForeground(null);
            view.draw(canvas);
            view.setForeground(foreground);
        } else if (view instanceof FrameLayout) {
            FrameLayout frame = (FrameLayout) view;
            foreground = frame.getForeground();
            frame.setForeground(null);
            frame.draw(canvas);
            frame.setForeground(foreground);
        } else {
            view.draw(canvas);
        }
    }
}
