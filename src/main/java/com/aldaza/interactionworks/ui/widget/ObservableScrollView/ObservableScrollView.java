/*
 * Reports every scroll change to a single optional listener after the ScrollView has applied it.
 */
package com.aldaza.interactionworks.ui.widget.ObservableScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that passes every scroll change to its ScrollViewListener.
 */
public class ObservableScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the scroll position is already updated when the listener
        // is called.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            // Passing this lets one listener tell apart several scroll views.
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
