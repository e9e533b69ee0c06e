/*
 * Lets the image loader draw into any view by placing the picture in the view's background.
 */
package com.aldaza.interactionworks.ui.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.imageaware.ViewAware;

/**
 * Image loader target that puts the loaded picture (or the placeholder) into the view's
 * background instead of an ImageView's content.
 */
public class BackgroundViewAware extends ViewAware {

    public BackgroundViewAware(View view) {
        super(view);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void setImageDrawableInto(Drawable drawable, View view) {
        // setBackgroundDrawable works from API 1 on; a null drawable clears the background.
        view.setBackgroundDrawable(drawable);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void setImageBitmapInto(Bitmap bitmap, View view) {
        // Passing the view's resources lets the BitmapDrawable take the screen density, so the
        // bitmap is not scaled as if it were at the default density.
        view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
    }
}
