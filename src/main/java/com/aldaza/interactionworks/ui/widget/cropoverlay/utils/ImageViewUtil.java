/*
 * Computes where a bitmap lands inside a view under centre-inside scaling, as a pixel Rect.
 */
package com.aldaza.interactionworks.ui.widget.cropoverlay.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class ImageViewUtil {

    private ImageViewUtil() {
    }

    /**
     * The rectangle, in the view's coordinates, that the bitmap fills when shown centre-inside
     * (scaled down, never up, to fit, and centred) in the view.
     */
    public static Rect getBitmapRectCenterInside(Bitmap bitmap, View view) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        // Example: a 2000x1000 bitmap in a 1000x800 view gives scale min(1, 0.5, 0.8) = 0.5, so
        // the rect runs from (0, 150) to (1000, 650). A view not yet laid out has size 0, which
        // gives scale 0 and an empty rect.
        float scale = Math.min(1f, Math.min(viewWidth / (float) bitmapWidth,
                viewHeight / (float) bitmapHeight));
        int width = Math.round(bitmapWidth * scale);
        int height = Math.round(bitmapHeight * scale);
        int left = (viewWidth - width) / 2;
        int top = (viewHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
