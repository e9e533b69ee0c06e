/*
 * Adapts a caller's list for the drag-and-swipe widget by sending count, lookup, move, add and
 * remove straight to it. The provider holds no copy, so the list and the provider always agree.
 */
package com.aldaza.interactionworks.ui.data;

import com.aldaza.interactionworks.ui.widget.AbstractDataProvider;

import java.util.List;

/**
 * Serves the cached row list itself, so that moves and removals are seen by the screen that put
 * it in the cache.
 */
public class DragSwipeDataProvider extends AbstractDataProvider {
    private final List<Data> mData;

    public DragSwipeDataProvider(List<? extends Data> data) {
        @SuppressWarnings("unchecked")
        List<Data> rows = (List<Data>) data;
        mData = rows;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Data getItem(int index) {
        return mData.get(index);
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        // Removing and then inserting shifts the rows in between. Moving 0 to 2 in [A,B,C,D] gives
        // [B,C,A,D].
        mData.add(toPosition, mData.remove(fromPosition));
    }

    @Override
    public int undoLastRemoval() {
        // Removed rows are not kept, so nothing can be restored, and -1 is returned.
        return -1;
    }

    @Override
    public void addItem(Data data) {
        mData.add(data);
    }

    @Override
    public void removeItem(int position) {
        mData.remove(position);
    }
}
