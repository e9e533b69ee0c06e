/*
 * Adds a fixed gap before every item except the one at adapter position 0: on the left in
 * horizontal lists, on top in vertical ones.
 */
package com.aldaza.interactionworks.ui.widget.dragdropview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap of the given width between the items of a horizontal list (none before the first item);
 * VerticalSpacesItemDecoration puts it between the rows of a vertical list.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final boolean vertical;

    public SpacesItemDecoration(int space) {
        this(space, false);
    }

    /**
     * Protected so a subclass can choose the vertical axis.
     */
    protected SpacesItemDecoration(int space, boolean vertical) {
        this.space = space;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition returns NO_POSITION (-1) for a view being removed, so that view,
        // like the first item, gets no gap.
        int gap = parent.getChildAdapterPosition(view) > 0 ? space : 0;
        outRect.set(vertical ? 0 : gap, vertical ? gap : 0, 0, 0);
    }
}
