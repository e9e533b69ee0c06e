/*
 * Turns a RecyclerView adapter into a drag-to-reorder list on the platform drag and drop
 * framework. The constructor adds a touch listener that records each ACTION_DOWN point, and a drag
 * listener on the RecyclerView. ViewHolder.startDrag uses the last down point to place the shadow,
 * marks the item's stable id as dragging and starts the system drag. Each drag location scrolls
 * near the edges and, over another item, asks the subclass to move the dragged item to that
 * position; drag end clears the state and calls onDrop. Items are tracked by id because positions
 * change as they move.
 */
package com.aldaza.interactionworks.ui.widget.dragdropview;

import android.content.ClipData;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * A RecyclerView adapter (stable ids) whose items can be dragged to a new place. ViewHolder.startDrag
 * starts a system drag of the item; while it is dragged over another item, move(from, to) is
 * called, and onDrop when the drag ends.
 */
public abstract class DragSortAdapter<VH extends DragSortAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final RecyclerView recyclerView;
    /**
     * Holds an id only between a successful startDrag and the drag's end; while it is NO_ID the
     * drag listener ignores all events.
     */
    private long draggingId = RecyclerView.NO_ID;
    /** The item last moved over, so the same item does not swap back and forth under the finger. */
    private long lastOverId = RecyclerView.NO_ID;
    private float lastTouchX;
    private float lastTouchY;

    public DragSortAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Stable ids are required: drags are tracked by getItemId, and startDrag refuses an item
        // whose id is NO_ID.
        setHasStableIds(true);
        // Remembers where the finger went down, to hold the drag shadow at that point.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    lastTouchX = e.getX();
                    lastTouchY = e.getY();
                }
                // Returning false only observes the touch; the RecyclerView still handles it as
                // usual.
                return false;
            }
        });
        // Replaces any drag listener already set on this RecyclerView.
        recyclerView.setOnDragListener(new DragListener());
    }

    /** The adapter position of the item with this id. */
    public abstract int getPositionForId(long id);

    /** Moves the item at fromPosition to toPosition; false if it could not be moved. */
    public abstract boolean move(int fromPosition, int toPosition);

    /** Called when a drag ends. */
    public void onDrop() {
    }

    /** The id of the item being dragged, or RecyclerView.NO_ID. */
    public long getDraggingId() {
        return draggingId;
    }

    private boolean startDrag(ViewHolder holder) {
        View itemView = holder.itemView;
        long id = holder.getItemId();
        if (id == RecyclerView.NO_ID) {
            return false;
        }
        // Converts the touch from RecyclerView space to the item's own space, including any
        // animation translation, then clamps it into the item. Example: a touch at x = 130 over an
        // item with left 100 and no translation gives x = 30.
        int x = (int) (lastTouchX - itemView.getLeft() - itemView.getTranslationX());
        int y = (int) (lastTouchY - itemView.getTop() - itemView.getTranslationY());
        Point touchPoint = new Point(Math.max(0, Math.min(itemView.getWidth(), x)),
                Math.max(0, Math.min(itemView.getHeight(), y)));

        draggingId = id;
        // Cleared so the first item passed over in this drag can trigger a move.
        lastOverId = RecyclerView.NO_ID;
        @SuppressWarnings("deprecation")
        boolean started = itemView.startDrag(ClipData.newPlainText("", ""),
                holder.getShadowBuilder(itemView, touchPoint), null, 0);
        // On failure no drag-ended event will come to clear draggingId, so it is reset here.
        if (!started) {
            draggingId = RecyclerView.NO_ID;
        }
        return started;
    }

    private void dragOver(long id, float x, float y) {
        // Runs on every location event, so holding the finger near an edge keeps scrolling one
        // step per event.
        scrollNearEdge(x, y);
        View child = recyclerView.findChildViewUnder(x, y);
        if (child == null) {
            return;
        }
        long overId = recyclerView.getChildItemId(child);
        // Back over the dragged item itself: the last target is forgotten, so the same neighbour
        // can trigger a move again.
        if (overId == id) {
            lastOverId = RecyclerView.NO_ID;
            return;
        }
        // Skips views without an id, and the item just swapped with, which may still sit under the
        // finger after the move.
        if (overId == RecyclerView.NO_ID || overId == lastOverId) {
            return;
        }
        // Positions are looked up afresh after every earlier move. Example: dragging the item at
        // position 2 over the item at position 3 calls move(2, 3).
        int from = getPositionForId(id);
        int to = getPositionForId(overId);
        if (from != to) {
            lastOverId = overId;
            move(from, to);
        }
    }

    private void scrollNearEdge(float x, float y) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        float density = recyclerView.getResources().getDisplayMetrics().density;
        // Band and step are in dp: at density 2 the edge band is 64 px and each event scrolls 32
        // px.
        int band = (int) (32 * density);
        int step = (int) (16 * density);
        if (layoutManager.canScrollHorizontally()) {
            if (x < band) {
                recyclerView.scrollBy(-step, 0);
            } else if (x > recyclerView.getWidth() - band) {
                recyclerView.scrollBy(step, 0);
            }
        }
        if (layoutManager.canScrollVertically()) {
            if (y < band) {
                recyclerView.scrollBy(0, -step);
            } else if (y > recyclerView.getHeight() - band) {
                recyclerView.scrollBy(0, step);
            }
        }
    }

    private class DragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Only drags started by startDrag (the app's only system drags) are followed.
            if (draggingId == RecyclerView.NO_ID) {
                return false;
            }
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_LOCATION:
                    dragOver(draggingId, event.getX(), event.getY());
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    draggingId = RecyclerView.NO_ID;
                    lastOverId = RecyclerView.NO_ID;
                    onDrop();
                    break;
                default:
                    break;
            }
            // Returning true for every event while a drag is tracked keeps location and end events
            // coming to this listener.
            return true;
        }
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        private final DragSortAdapter<?> adapter;

        public ViewHolder(DragSortAdapter<?> adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
        }

        /** Starts dragging this item. */
        public final void startDrag() {
            // The holder must be built with the adapter that shows it, since the drag state lives
            // in that adapter.
            adapter.startDrag(this);
        }

        /** The shadow shown under the finger; touchPoint is where the finger is on itemView. */
        public abstract View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint);
    }
}
