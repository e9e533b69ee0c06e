/*
 * Binds provider data items to rows that each hold an optional label, an editable text field and a
 * delete control, and lets the rows be dragged and swiped through the advrecyclerview library. The
 * provider is the single data source: every position lookup, move and removal goes through it, and
 * typed text is written back into its items as it changes. A swipe result becomes a pinned flag on
 * the item, and the next bind turns that flag into the row's resting slide. Clicks and removals
 * are reported through an optional EventListener.
 */
package com.aldaza.interactionworks.ui.adapter;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.LegacySwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils;
import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.ui.widget.AbstractDataProvider;

public class SwipeEditTextAdapter extends RecyclerView.Adapter<SwipeEditTextAdapter.SwipeViewHolder>
        implements DraggableItemAdapter<SwipeEditTextAdapter.SwipeViewHolder>, LegacySwipeableItemAdapter<SwipeEditTextAdapter.SwipeViewHolder> {

    private static final String TAG = "SwipeEditTextAdapter";

    /**
     * Optional; every callback checks it for null, so events are simply dropped while it is unset.
     */
    private EventListener mEventListener;
    /**
     * Sole data source; item count, IDs, view types and contents are all read from it by position.
     */
    private AbstractDataProvider mProvider;
    /**
     * Both click listeners are built once in the constructor and reused by every bound row, unlike
     * the delete listener, which is made anew on each bind.
     */
    private View.OnClickListener mItemViewOnClickListener;
    private View.OnClickListener swipeViewContainerOnClickListener;

    public SwipeEditTextAdapter(AbstractDataProvider dataProvider) {
        mProvider = dataProvider;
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
        // Stable IDs require each item's getId() to be unique and to stay with that item across
        // moves and removals.
        setHasStableIds(true);
    }

    private void onItemViewClick(View v) {
        if (mEventListener != null) {
            // A click on the whole row reports the row view with true.
            mEventListener.onItemViewClicked(v, true);
        }
    }

    private void onSwipeableViewContainerClick(View v) {
        if (mEventListener != null) {
            // A click on the swipeable container reports its enclosing row view, found by walking
            // up to the holder's item view, with false.
            mEventListener.onItemViewClicked(RecyclerViewAdapterUtils.getParentViewHolderItemView(v), false);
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
    public SwipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same layout; the type from getItemViewType only keeps rows
        // of different types in separate recycling pools.
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.swipe_item_layout, parent, false);
        return new SwipeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SwipeViewHolder holder, final int position) {

        final AbstractDataProvider.Data item = mProvider.getItem(position);

        // set click listeners
        holder.itemView.setOnClickListener(mItemViewOnClickListener);
        // The bound item is tagged on the row view; the text field stores its watcher under the
        // same key, but as a different view, so the two tags do not clash.
        holder.itemView.setTag(R.id.view_bind_data, item);

        holder.mContainer.setOnClickListener(swipeViewContainerOnClickListener);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Removal is posted, so the data set changes after the click callback returns
                // rather than during it. The position is the holder's current one, as rows may
                // have moved since binding.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        removeItem(holder.getAdapterPosition());
                    }
                });
            }
        });
        // The label is set or hidden on every bind, because a reused view may still show a former
        // row's label; GONE also frees its space.
        if (item.showLabel()) {
            holder.editTextLabel.setText(item.getLabel());
            holder.editTextLabel.setVisibility(View.VISIBLE);
        } else {
            holder.editTextLabel.setVisibility(View.GONE);
        }

        // The watcher of the row this view showed before is dropped before the text is set, so
        // neither that text nor later typing reaches the former row.
        holder.editTextContent.removeTextChangedListener((TextWatcher) holder.editTextContent.getTag(R.id.view_bind_data));

        // set text
        if (item.isHint()) {
            // For a hint row the item text fills the hint, which shows only while the field is
            // empty.
            holder.editTextContent.setHint(item.getText());
            // A reused view still shows its former row's text; a hint row shows only what was
            // typed into it.
            holder.editTextContent.setText(item.isTextChanged() ? item.getText() : null);
            // Only a hint row in the last position takes focus, so the newest row is ready for
            // typing.
            if (position == getItemCount() - 1) {
                holder.editTextContent.requestFocus();
            }
        } else {
            holder.editTextContent.setText(item.getText());
        }

        // The watcher is added only after the text is set, so filling in the bound text does not
        // count as an edit and the item's changed flag stays as it was.
        handleEditInput(holder.editTextContent, item);

        // set background resource (target view ID: container)
        final int swipeState = holder.getSwipeStateFlags();

        // The normal background is reset only when the swipe state flags report an update;
        // otherwise the container keeps its current background.
        if ((swipeState & SwipeableItemConstants.STATE_FLAG_IS_UPDATED) != 0) {
            int bgResId = R.drawable.bg_item_normal_state;
            holder.mContainer.setBackgroundResource(bgResId);
        }

        // set swiping properties
        float deleteBtnWidth = 1.0f * CommonUtil.getDimen(R.dimen.drag_swipe_item_delete_button_width) / CommonUtil.getDisplayWidth();
        // Rows swipe left at most by that fraction and not right at all; a pinned item is bound
        // already slid left by the same amount, so it stays open across rebinds.
        holder.setMaxLeftSwipeAmount(-deleteBtnWidth);
        holder.setMaxRightSwipeAmount(0);
        holder.setSwipeItemSlideAmount(
                item.isPinnedToSwipeLeft() ? -deleteBtnWidth : 0);
    }

    /**
     * Every edit is copied back into the item and marks it changed, so the provider holds the
     * typed text without a separate save step. The watcher is kept on the view, so that the next
     * bind can drop it.
     */
    private void handleEditInput(final EditText editText, final AbstractDataProvider.Data item) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String text = editText.getText().toString();
                item.setText(text);
                item.setChange(true);
            }
        };
        editText.setTag(R.id.view_bind_data, watcher);
        editText.addTextChangedListener(watcher);
    }

    @Override
    public int getItemCount() {
        return mProvider.getCount();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Log.d(TAG, "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        // Equal positions return early, so neither the provider nor the adapter sees a move.
        if (fromPosition == toPosition) {
            return;
        }

        // The provider is reordered before the notification, so rows rebound afterwards read items
        // in the new order.
        mProvider.moveItem(fromPosition, toPosition);

        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean onCheckCanStartDrag(SwipeViewHolder holder, int position, int x, int y) {
        // x, y --- relative from the itemView's top-left
        final View containerView = holder.mContainer;

        // Adding 0.5 before the int cast rounds non-negative translations to the nearest pixel,
        // e.g. 12.6 becomes 13. The offset is only logged, as hitTest adds it itself.
        final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

        Log.d(TAG, "onCheckCanStartDrag  offsetX: " + offsetX + " offsetY: " + offsetY);
        return hitTest(containerView, x, y);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(SwipeViewHolder holder, int position) {
        return null;
    }

    @Override
    public int onGetSwipeReactionType(SwipeViewHolder holder, int position, int x, int y) {
        Log.d(TAG, "onGetSwipeReactionType  position: " + position + " x: " + x + " y: " + y);
        if (onCheckCanStartDrag(holder, position, x, y)) {
            return 2;
        } else {
            return mProvider.getItem(position).getSwipeReactionType();
        }
    }

    @Override
    public void onSetSwipeBackground(SwipeViewHolder holder, int position, int type) {
        // Types 0, 1 and 2 all get the neutral background; any other type leaves bgRes at 0, which
        // clears the item view's background.
        int bgRes = 0;
        switch (type) {
            case 0:
                bgRes = R.drawable.bg_swipe_item_neutral;
                break;
            case 1:
            case 2:
                bgRes = R.drawable.bg_swipe_item_neutral;
                break;
        }

        holder.itemView.setBackgroundResource(bgRes);
    }

    @Override
    public int onSwipeItem(SwipeViewHolder holder, int position, int result) {
        Log.d(TAG, "onSwipeItem(result = " + result + ")");
        // The value returned here is the reaction handed later to onPerformAfterSwipeReaction:
        // result 2 gives 2, which pins the item; result 3 gives 1 on an unpinned item, which
        // changes nothing, and 0 on a pinned one, which unpins it; every other result gives 0.
        switch (result) {
            case 2:
                return 2;
            case 3:
                if (!mProvider.getItem(position).isPinnedToSwipeLeft()) {
                    return 1;
                }
                return 0;
            default:
                return 0;
        }
    }


    @Override
    public void onPerformAfterSwipeReaction(SwipeViewHolder holder, int position, int result, int reaction) {
        Log.d(TAG, "onPerformAfterSwipeReaction(result = " + result + ", reaction = " + reaction + ")");

        final AbstractDataProvider.Data item = mProvider.getItem(position);

        if (reaction == 1) {
            // nothing to do for this reaction
        } else if (reaction == 2) {
            // Only pinning rebinds the row, so the slide amount set in onBindViewHolder takes
            // effect; unpinning just clears the flag.
            item.setPinnedToSwipeLeft(true);
            notifyItemChanged(position);
            if (mEventListener != null) {
                mEventListener.onItemPinned(position);
            }
        } else {
            item.setPinnedToSwipeLeft(false);
        }
    }

    private void removeItem(int position) {
        // The listener is told before the provider drops the item, so it can still read the item
        // at this position.
        if (mEventListener != null) {
            mEventListener.onItemRemoved(position);
        }
        mProvider.removeItem(position);

        notifyDataSetChanged();
        notifyItemRemoved(position);
    }

    public EventListener getEventListener() {
        return mEventListener;
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    public interface EventListener {
        void onItemRemoved(int position);

        void onItemViewClicked(View v, boolean pinned);

        void onItemPinned(int position);
    }

    /**
     * Tests a point against the view's bounds shifted by its current translation, with edges
     * counted as inside. E.g. left 10, right 110 and a translation of 20.6 rounding to 21 make x
     * from 31 through 131 a hit.
     */
    public static boolean hitTest(View v, int x, int y) {
        final int tx = (int) (ViewCompat.getTranslationX(v) + 0.5f);
        final int ty = (int) (ViewCompat.getTranslationY(v) + 0.5f);
        final int left = v.getLeft() + tx;
        final int right = v.getRight() + tx;
        final int top = v.getTop() + ty;
        final int bottom = v.getBottom() + ty;

        return ((x >= left) && (x <= right) && (y >= top) && (y <= bottom));
    }

    /**
     * Holds the row's views, looked up once per inflation; the container is the part the library
     * slides during a swipe.
     */
    public static class SwipeViewHolder extends AbstractDraggableSwipeableItemViewHolder {

        public ViewGroup mContainer;
        public TextView deleteButton;
        public TextView editTextLabel;
        public EditText editTextContent;


        public SwipeViewHolder(View v) {
            super(v);
            mContainer = (ViewGroup) v.findViewById(R.id.container);
            deleteButton = (TextView) v.findViewById(R.id.deleteButton);
            editTextLabel = (TextView) v.findViewById(R.id.editTextLabel);
            editTextContent = (EditText) v.findViewById(R.id.editTextContent);
        }

        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }
    }
}
