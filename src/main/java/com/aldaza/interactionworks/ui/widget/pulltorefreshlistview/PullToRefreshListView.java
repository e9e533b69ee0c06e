/*
 * Supplies a ListView as the pull container's child and tells whether it is scrolled fully to its
 * top or to its bottom.
 */
package com.aldaza.interactionworks.ui.widget.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Pull to refresh around a ListView. The list's ends are read from its visible positions and
 * the edges of its first and last children.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView listView = new ListView(context);
        // android.R.id.list is the id ListActivity and ListFragment look for.
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        // An empty list counts as being at both ends, so it can always be pulled.
        if (list.getChildCount() == 0) {
            return true;
        }
        View first = list.getChildAt(0);
        // The first row must be at adapter position 0 with its top not above the top padding, so a
        // first row scrolled partly out of view is not the start.
        return list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int childCount = list.getChildCount();
        if (childCount == 0) {
            return true;
        }
        View last = list.getChildAt(childCount - 1);
        // The last adapter position must be visible and the last row's bottom must lie within the
        // bottom padding.
        return list.getLastVisiblePosition() == list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
