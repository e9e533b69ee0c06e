package com.aldaza.interactionworks.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager for lists inside scrolling screens. With auto-measure the RecyclerView
 * lays its children out while measuring, so a wrap_content list takes the height (or width) of
 * its items, also under an UNSPECIFIED spec from a ScrollView.
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {

    public WrapLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setAutoMeasureEnabled(true);
    }
}
