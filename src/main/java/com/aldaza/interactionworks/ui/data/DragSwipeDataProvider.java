package com.aldaza.interactionworks.ui.data;

import com.aldaza.interactionworks.ui.widget.AbstractDataProvider;

import java.util.List;

/**
 * Serves the cached row list itself, so that moves and removals are seen by the screen that put
 * it in the cache.
 */
public class DragSwipeDataProvider extends AbstractDataProvider {
    private final List<Data> mData;
    private Data mLastRemovedData;
    private int mLastRemovedPosition = -1;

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
        if (index < 0 || index >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }
        return mData.get(index);
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        mData.add(toPosition, mData.remove(fromPosition));
        mLastRemovedPosition = -1;
    }

    @Override
    public int undoLastRemoval() {
        if (mLastRemovedData == null) {
            return -1;
        }
        int position = mLastRemovedPosition >= 0 && mLastRemovedPosition < mData.size()
                ? mLastRemovedPosition : mData.size();
        mData.add(position, mLastRemovedData);
        mLastRemovedData = null;
        mLastRemovedPosition = -1;
        return position;
    }

    @Override
    public void addItem(Data data) {
        mData.add(data);
    }

    @Override
    public void removeItem(int position) {
        mLastRemovedData = mData.remove(position);
        mLastRemovedPosition = position;
    }
}
