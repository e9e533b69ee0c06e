/*
 * Adds nothing to LinearLayoutManager beyond this three-argument constructor. All layout and
 * measuring behaviour comes from the superclass, with orientation and reverseLayout passed
 * straight through.
 */
package com.aldaza.interactionworks.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager for lists inside scrolling screens. LinearLayoutManager (23.2 on) already
 * auto-measures, so a wrap_content list takes the height (or width) of its items, also under an
 * UNSPECIFIED spec from a ScrollView.
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {

    public WrapLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
