/*
 * Binds rows from an AbstractDataProvider to a RecyclerView whose rows can be dragged to reorder
 * and swiped left to uncover a delete button. Drag and swipe callbacks from the advrecyclerview
 * library move items in the provider, pin or unpin them, and notify the adapter so the list
 * redraws. A row pinned to the left stays open by the width of the delete button. Clicks, pins and
 * removals go to the optional EventListener, and each handler checks it for null first.
 * setHasStableIds(true) ties each row to its item's getId.
 */
package com.aldaza.interactionworks.ui.adapter;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.LegacySwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils;
import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.ui.widget.AbstractDataProvider;

public class DraggableSwipeItemAdapter extends RecyclerView.Adapter<DraggableSwipeItemAdapter.DragSwipeViewHolder>
        implements DraggableItemAdapter<DraggableSwipeItemAdapter.DragSwipeViewHolder>, LegacySwipeableItemAdapter<DraggableSwipeItemAdapter.DragSwipeViewHolder>{
    private static final String TAG = "DraggableSwipeItemAdapter";

    /**
     * Optional receiver of click, pin and removal events; while null, these events are dropped.
     */
    private EventListener mEventListener;
    /**
     * Created once in the constructor and shared by every bound row instead of a new listener per
     * bind.
     */
    private View.OnClickListener mItemViewOnClickListener;
    private View.OnClickListener swipeViewContainerOnClickListener;


    private AbstractDataProvider mProvider;

    /**
     * Callbacks to the host; onItemRemoved fires before the item leaves the provider, so the
     * position still points at it.
     */
    public interface EventListener {
        void onItemRemoved(int position);

        void onItemPinned(int position);

        void onItemViewClicked(View v, boolean pinned);
    }


    /**
     * Holds the swipeable container, its label and the delete button that is uncovered as the
     * container slides left.
     */
    public static class DragSwipeViewHolder extends AbstractDraggableSwipeableItemViewHolder{
        public ViewGroup mContainer;
        public TextView mTextView;
        public TextView deleteButton;


        public DragSwipeViewHolder(View itemView) {
            super(itemView);
            mContainer = (ViewGroup) itemView.findViewById(R.id.container);
            deleteButton = (TextView) itemView.findViewById(R.id.deleteButton);
            mTextView = (TextView) itemView.findViewById(android.R.id.text1);
        }

        /**
         * The library slides this container, not the whole itemView, when the row is swiped.
         */
        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }
    }

    public DraggableSwipeItemAdapter(AbstractDataProvider dataProvider) {
        this.mProvider = dataProvider;
        mItemViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemViewClick(v);
            }
        };
        swipeViewContainerOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwipeableViewContainerClick(v);
            }
        };
        // Requires getItemId to return a distinct id per item that does not change while the item
        // moves.
        setHasStableIds(true);
    }

    /**
     * Reached when the itemView itself gets the click, which per the bind comment happens for a
     * pinned row.
     */
    private void onItemViewClick(View v) {
        if (mEventListener != null) {
            mEventListener.onItemViewClicked(v, true); // true --- pinned
        }
    }

    /**
     * Maps the clicked container back to its row's itemView, so the listener gets the same kind of
     * view as from onItemViewClick.
     */
    private void onSwipeableViewContainerClick(View v) {
        if (mEventListener != null) {
            mEventListener.onItemViewClicked(RecyclerViewAdapterUtils.getParentViewHolderItemView(v), false); // false --- not pinned
        }
    }

    @Override
    public long getItemId(int position) {
        return mProvider.getItem(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        return mProvider.getItem(position).getViewType();
    }


    @Override
    public DragSwipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.drag_swipe_item_layout, parent,false);
        return new DragSwipeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final DragSwipeViewHolder holder, final int position) {
        // Listeners are set on every bind because holders are reused for different positions.
        final AbstractDataProvider.Data item = mProvider.getItem(position);

        // set listeners
        // (if the item is *pinned*, click event comes to the mContainer)
        holder.itemView.setOnClickListener(mItemViewOnClickListener);
        // Tags the itemView with its data so click handlers can get the item back from the view.
        holder.itemView.setTag(R.id.view_bind_data, item);
        holder.mContainer.setOnClickListener(swipeViewContainerOnClickListener);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting defers the removal until the current click has been dispatched. The
                // position is the holder's current one, as rows may have moved since binding.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        removeItem(holder.getAdapterPosition());
                    }
                });
            }
        });
        // set text
        holder.mTextView.setText(item.getText());

        // set background resource (target view ID: container)
        final int dragState = holder.getDragStateFlags();
        final int swipeState = holder.getSwipeStateFlags();

        // The background is reset only when the library flags a changed drag or swipe state, so
        // other rows keep theirs.
        if (((dragState & DraggableItemConstants.STATE_FLAG_IS_UPDATED) != 0) ||
                ((swipeState & SwipeableItemConstants.STATE_FLAG_IS_UPDATED) != 0)) {
            int bgResId;
                bgResId = R.drawable.bg_item_normal_state;

            holder.mContainer.setBackgroundResource(bgResId);
        }
        // set swiping properties
        float maxLeftSwipeAmount = -(CommonUtil.getDimen(R.dimen.drag_swipe_item_delete_button_width) * 1.0f / CommonUtil.getDisplayWidth());
        holder.setMaxLeftSwipeAmount(maxLeftSwipeAmount);
        // Zero blocks any swipe to the right.
        holder.setMaxRightSwipeAmount(0);
        // A pinned row is drawn open again after rebinding, an unpinned one closed.
        holder.setSwipeItemSlideAmount(item.isPinnedToSwipeLeft()?maxLeftSwipeAmount:0);
    }

    @Override
    public int getItemCount() {
        return mProvider.getCount();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Log.d(TAG, "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");
        if (fromPosition == toPosition) {
            return;
        }
        mProvider.moveItem(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean onCheckCanStartDrag(DragSwipeViewHolder holder, int position, int x, int y) {
        // x, y --- relative from the itemView's top-left
        final View containerView = holder.mContainer;
        // x and y are relative to the itemView. The offset adds the container's position and its
        // translation, rounded half up for positive values (2.6 becomes 3); it is only logged, as
        // hitTest adds both itself.
        final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);
        Log.d(TAG,"onCheckCanStartDrag  offsetX: "+offsetX+" offsetY: "+offsetY);
        return hitTest(containerView, x, y);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(DragSwipeViewHolder holder, int position) {
        return null;
    }

    @Override
    public int onGetSwipeReactionType(DragSwipeViewHolder holder, int position, int x, int y) {
        Log.d(TAG,"onGetSwipeReactionType  position: "+position+" x: "+x+" y: "+y);
        if (onCheckCanStartDrag(holder, position, x, y)) {
            return 2;
        } else {
            return mProvider.getItem(position).getSwipeReactionType();
        }
    }

    @Override
    public void onSetSwipeBackground(DragSwipeViewHolder holder, int position, int type) {
        int bgRes = 0;
        switch (type) {
            case 0:
            case 1:
            case 2:
                bgRes = R.drawable.bg_swipe_item_neutral;
                break;
        }

        holder.itemView.setBackgroundResource(bgRes);
    }

    @Override
    public int onSwipeItem(DragSwipeViewHolder holder, int position, int result) {
        Log.d(TAG, "onSwipeItem(result = " + result + ")");

        switch (result) {
            case 2:
                return 2;
            case 3:
                if (!mProvider.getItem(position).isPinnedToSwipeLeft()) {
                    return 1;
                }
                return 0;
            // other --- do nothing
            default:
                return 0;
        }
    }

    @Override
    public void onPerformAfterSwipeReaction(DragSwipeViewHolder holder, int position, int result, int reaction) {
        Log.d(TAG, "onPerformAfterSwipeReaction(result = " + result + ", reaction = " + reaction + ")");
        final AbstractDataProvider.Data item = mProvider.getItem(position);
        if (reaction == 1) {
            // item state is left unchanged
        } else if (reaction == 2) {
            item.setPinnedToSwipeLeft(true);
            notifyItemChanged(position);
            if (mEventListener != null) {
                mEventListener.onItemPinned(position);
            }
        } else {
            item.setPinnedToSwipeLeft(false);
        }
    }

    /**
     * The listener sees the position while the item is still in the provider; the notify then
     * animates the row out.
     */
    private void removeItem(int position) {
        if (mEventListener != null) {
            mEventListener.onItemRemoved(position);
        }
        mProvider.removeItem(position);
        notifyItemRemoved(position);
    }

    public EventListener getEventListener() {
        return mEventListener;
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }



    /**
     * Translation is rounded as in onCheckCanStartDrag and both edges count as inside; e.g. left
     * 0, right 100 and translationX 20.6 give a range of 21 to 121, so x = 121 still hits. x and y
     * must be in the parent's coordinates, as getLeft and getTop are.
     */
    public static boolean hitTest(View v, int x, int y) {
        final int tx = (int) (ViewCompat.getTranslationX(v) + 0.5f);
        final int ty = (int) (ViewCompat.getTranslationY(v) + 0.5f);
        final int left = v.getLeft() + tx;
        final int right = v.getRight() + tx;
        final int top = v.getTop() + ty;
        final int bottom = v.getBottom() + ty;

        return (x >= left) && (x <= right) && (y >= top) && (y <= bottom);
    }

}
