/*
 * Fixes SpacesItemDecoration's second argument to true, so callers give only the gap size.
 */
package com.aldaza.interactionworks.ui.widget;

import com.aldaza.interactionworks.ui.widget.dragdropview.SpacesItemDecoration;

/**
 * A gap of the given height between the rows of a vertical list (none above the first row).
 */
public class VerticalSpacesItemDecoration extends SpacesItemDecoration {

    public VerticalSpacesItemDecoration(int space) {
        super(space, true);
    }
}
