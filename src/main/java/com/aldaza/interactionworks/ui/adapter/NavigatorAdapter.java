/*
 * Shows page thumbnails in a RecyclerView strip that can be reordered by dragging, with a
 * highlight and a close icon on the selected page. Rows are addressed through pageIds, a list of
 * page ids kept in step with pages by updatePages and move; item ids are the hash codes of those
 * ids. A move updates both lists and marks a swap as pending, which onDrop or a one-second timer
 * completes by selecting the moved page and calling the swap listener. The close icon removes the
 * page's id and passes its position to the delete listener.
 */
package com.aldaza.interactionworks.ui.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.model.ModelUtil;
import com.aldaza.interactionworks.model.data.UIPage;
import com.aldaza.interactionworks.model.proxy.UIPageProxy;
import com.aldaza.interactionworks.ui.ConfirmDialog;
import com.aldaza.interactionworks.ui.base.OnNavigatorItemClickListener;
import com.aldaza.interactionworks.ui.base.OnNavigatorPageDeleteListener;
import com.aldaza.interactionworks.ui.base.OnNavigatorPageSwapListener;
import com.aldaza.interactionworks.ui.widget.dragdropview.DragSortAdapter;
import com.aldaza.interactionworks.ui.widget.dragdropview.NoForegroundShadowBuilder;

import java.util.ArrayList;

public class NavigatorAdapter extends DragSortAdapter<NavigatorAdapter.NavigatorViewHolder> {

    /**
     * Target of the latest move; becomes the selection when the swap completes.
     */
    private int moveToPosition;
    /**
     * True from a move until the swap completes; while set, bound rows show no highlight or close
     * icon and the dragged row is hidden.
     */
    private boolean isSwapData;
    private int currSelectPosition;
    private OnNavigatorItemClickListener onNavigatorItemClickListener;
    private OnNavigatorPageSwapListener onNavigatorPageSwapListener;
    private OnNavigatorPageDeleteListener onNavigatorPageDeleteListener;

    private Handler handler = new Handler();

    private ArrayList<UIPage> pages;

    /**
     * Filled only by updatePages, so the list shows no rows until updatePages is called, even if
     * the constructor got pages.
     */
    private ArrayList<String> pageIds = new ArrayList<>();

    public NavigatorAdapter(RecyclerView recyclerView,  ArrayList<UIPage> pages) {
        super(recyclerView);
        this.pages = pages;
        isSwapData = false;
    }

    public void updatePages(ArrayList<UIPage> pages) {
        this.pages = pages;
        this.pageIds.clear();
        for(UIPage page:pages) {
            pageIds.add(page.getPageId());
        }
        notifyDataSetChanged();
    }

    /**
     * Linear search by id; with no match it returns null and onBindViewHolder leaves the row as it
     * was.
     */
    private UIPage getPageById(String pageId) {
        UIPage foundPage = null;
        for(UIPage page:pages) {
            if(TextUtils.equals(pageId, page.getPageId())) {
                foundPage = page;
                break;
            }
        }
        return foundPage;
    }

    public int getCurrSelectPosition() {
        return currSelectPosition;
    }

    public void setCurrSelectPosition(int position) {
        // Redraws both the old and the new selected rows so only one shows the highlight.
        if(currSelectPosition!=position) {
            notifyItemChanged(currSelectPosition);
            this.currSelectPosition = position;
            notifyItemChanged(position);
        }
    }

    @Override
    public int getPositionForId(long id) {
        int position = 0;
        for (int i=0; i<pageIds.size();i++) {
            String pageId = pageIds.get(i);
            if (pageId.hashCode() == id) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Positions past the id list get id 0.
        return position < pageIds.size() ? pageIds.get(position).hashCode() : 0;
    }

    @Override
    public boolean move(int fromPosition, int toPosition) {
        boolean isSuccess = true;
        // Both positions must lie inside pages, otherwise nothing moves and false is returned.
        if (fromPosition < 0 || fromPosition >= pages.size() ||
                toPosition < 0 || toPosition >= pages.size()) {
            isSuccess = false;
        } else {
            // Remove then insert shifts the rows in between: moving 0 to 2 in [A, B, C] gives [B,
            // C, A].
            pages.add(toPosition, pages.remove(fromPosition));

            // Same move on the ids keeps both lists aligned by index.
            pageIds.add(toPosition,pageIds.remove(fromPosition));

            notifyItemMoved(fromPosition, toPosition);
            notifyItemChanged(fromPosition);
            notifyItemChanged(toPosition);
            // Rebinding happens after isSwapData is set below, so the old selected row loses its
            // highlight and close icon during the swap.
            notifyItemChanged(currSelectPosition);
            moveToPosition = toPosition;
            isSwapData = true;

            // Completes the swap if no drop does so within one second; a completed swap has
            // already cleared isSwapData, so the timer then does nothing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isSwapData) {
                        onDrop();
                    }
                }
            },1000);
        }
        return isSuccess;
    }

    @Override
    public void onDrop() {
        super.onDrop();
        // The swap completes only when a swap listener is set; without one, isSwapData stays true.
        if(isSwapData && onNavigatorPageSwapListener!=null) {
            isSwapData = false;
            // The selection follows the moved page to its new index.
            currSelectPosition = moveToPosition;
            // A full rebind is needed since every row's highlight, close icon and visibility
            // depend on isSwapData.
            notifyDataSetChanged();
            onNavigatorPageSwapListener.onNavigatorPageSwap();
        }
    }

    @Override
    public NavigatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout parameters on the layout's root element are not
        // applied.
        View view = View.inflate(parent.getContext(), R.layout.edit_navigator_item_layout, null);
        NavigatorViewHolder holder = new NavigatorViewHolder(this, view);
        view.setOnClickListener(holder);
        view.setOnLongClickListener(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(NavigatorViewHolder holder, final int position) {
        // Looked up by id rather than index so the row shows the page that pageIds places at this
        // position.
        UIPage page = getPageById(pageIds.get(position));
        long id = getItemId(position);
        if(page != null) {
            String thumbnailUrl = UIPageProxy.getThumbnail(page);

            CommonUtil.loadLinksPic(thumbnailUrl,holder.thumbnail,0);

            holder.thumbnail.setSelected(!isSwapData && currSelectPosition == position);

            // During a swap the dragged row stays invisible while its shadow is moved.
            holder.container.setVisibility(isSwapData && id == getDraggingId() ? View.INVISIBLE : View.VISIBLE);
            holder.container.postInvalidate();

            // Stores the bound position for the close icon's click handler to read back.
            holder.closeIcon.setTag(R.id.view_bind_data,position);
            holder.closeIcon.setVisibility(isSwapData || currSelectPosition!=position ?View.INVISIBLE:View.VISIBLE);

            // position is captured at bind time, so a click reports the index from the row's last
            // bind.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onNavigatorItemClickListener!=null) {
                        onNavigatorItemClickListener.onNavigatorItemClicked(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return pageIds == null ? 0 : pageIds.size();
    }


    public void setOnNavigatorPageSwapListener(OnNavigatorPageSwapListener onNavigatorPageSwapListener) {
        this.onNavigatorPageSwapListener = onNavigatorPageSwapListener;
    }

    public void setOnNavigatorPageDeleteListener(OnNavigatorPageDeleteListener onNavigatorPageDeleteListener) {
        this.onNavigatorPageDeleteListener = onNavigatorPageDeleteListener;
    }

    public void setOnItemClickListener(OnNavigatorItemClickListener onItemClickListener) {
        this.onNavigatorItemClickListener = onItemClickListener;
    }


    /**
     * A long press on the row, the thumbnail or the close icon starts a drag; a click on the close
     * icon deletes the page.
     */
    public class NavigatorViewHolder extends DragSortAdapter.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public View container;
        public View closeIcon;

        public ImageView thumbnail;

        public NavigatorViewHolder(DragSortAdapter adapter, View itemView) {
            super(adapter, itemView);
            this.container = itemView;
            this.closeIcon = itemView.findViewById(R.id.closeIcon);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            this.closeIcon.setOnClickListener(this);
            this.closeIcon.setOnLongClickListener(this);
            this.thumbnail.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            //仅仅删除点击事件
            if(v == closeIcon) {
                final int position = (Integer)closeIcon.getTag(R.id.view_bind_data);
                // -1 is treated as no position.
                if(-1!=position) {
                    // Reads pages by index, which matches pageIds while both lists are in step.
                    final UIPage page = pages.get(position);
                    if (ModelUtil.hasFuncElement(page)) {
                        showDeleteConfirmDialog(v.getContext(), position);
                    } else {
                        doDeletePage(position);
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no click follows it.
            startDrag();
            return true;
        }

        @Override
        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint) {
            return new NoForegroundShadowBuilder(itemView, touchPoint);
        }

        private void showDeleteConfirmDialog(Context context, final int position) {
            // The delete runs only on OK, using the position captured when the dialog opened.
            ConfirmDialog confirmDialog = new ConfirmDialog(context,context.getString(R.string.delete_func_page_confirm));
            confirmDialog.setOnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doDeletePage(position);
                }
            });
            confirmDialog.show();
        }

        private void doDeletePage(final int position) {
            // Only the id list shrinks here; pages is not changed by this method.
            pageIds.remove(position);
            notifyItemRemoved(position);
            if(onNavigatorPageDeleteListener!=null) {
                onNavigatorPageDeleteListener.onDeletePage(position);
            }
        }
    }
}
