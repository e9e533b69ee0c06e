/*
 * Shows the items cached under CREATED_SWIPE_ITEMS in a vertical RecyclerView whose rows can be
 * swiped away, and passes item clicks, swipe removals and add-button clicks to the hosting
 * activity through optional listener interfaces. setupViews wires everything once the views are
 * injected. The item adapter is wrapped by the swipe manager, and the list displays that wrapped
 * adapter, while the inner adapter is kept for change notifications. onDestroyView releases the
 * managers and drops every view-bound reference, so the notify methods other than updateContent
 * expect the view to exist.
 */
package com.aldaza.interactionworks.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.ui.adapter.SwipeEditTextAdapter;
import com.aldaza.interactionworks.ui.base.BaseFragment;
import com.aldaza.interactionworks.ui.base.OnCreateNewQuestionListener;
import com.aldaza.interactionworks.ui.base.OnDragDropViewClickListener;
import com.aldaza.interactionworks.ui.base.OnSwipeItemRemoveListener;
import com.aldaza.interactionworks.ui.data.DragSwipeDataProvider;
import com.aldaza.interactionworks.ui.widget.AbstractDataProvider;
import com.aldaza.interactionworks.ui.widget.VerticalSpacesItemDecoration;
import com.aldaza.interactionworks.ui.widget.WrapLinearLayoutManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment
public class SwipeFragment extends BaseFragment {

    @ViewById
    RecyclerView dragDropListView;

    @ViewById
    TextView addQuestion;

    /**
     * Optional label for the add button; when it is null or empty, the text from the layout is
     * kept.
     */
    @FragmentArg
    String addButtonText;

    /**
     * When non-zero, this layout is inflated instead of the default one. It must still contain
     * views whose ids match the injected dragDropListView and addQuestion fields.
     */
    @FragmentArg
    int customLayoutId = 0;

    @FragmentArg
    int customDragItemLayoutId = 0;

    /**
     * The inner, unwrapped adapter. Change notifications are sent to it, and the swipe wrapper
     * passes them on to the list.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Adapter built by the swipe manager around mAdapter; this is the one set on the RecyclerView
     * and released in onDestroyView.
     */
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewTouchActionGuardManager dragDropListViewTouchActionGuardManager;
    private RecyclerViewSwipeManager dragDropListViewSwipeManager;

    public SwipeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A custom layout id of 0 means none was passed, so the shared swipe layout is used.
        return inflater.inflate(customLayoutId != 0 ? customLayoutId : R.layout.fragment_swipe_common_layout, container, false);
    }

    public void updateContent() {
        // mAdapter is null before setupViews and after onDestroyView; in either case the call does
        // nothing.
        if (this.mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    public void notifyAdded() {
        // Assumes the new item has already been appended to the provider's data: with 5 items, the
        // notified position is 4. Unlike updateContent it has no null check, so the views must be
        // set up first.
        mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
    }

    @AfterViews
    void setupViews() {
        // layout manager
        mLayoutManager = new WrapLinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);

        dragDropListViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // While an item animation is running, vertical scrolling touches are held back.
        dragDropListViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        dragDropListViewTouchActionGuardManager.setEnabled(true);

        // swipe manager
        dragDropListViewSwipeManager = new RecyclerViewSwipeManager();

        //adapter
        final SwipeEditTextAdapter myItemAdapter = new SwipeEditTextAdapter(getDataProvider());
        // Routes adapter events to this fragment's private handlers; pinning an item has no effect
        // here.
        myItemAdapter.setEventListener(new SwipeEditTextAdapter.EventListener() {
            @Override
            public void onItemRemoved(int position) {
                SwipeFragment.this.onItemViewRemoved(position);
            }

            @Override
            public void onItemPinned(int position) {

            }

            @Override
            public void onItemViewClicked(View v, boolean pinned) {
                SwipeFragment.this.onItemViewClick(v, pinned);
            }
        });
        mAdapter = myItemAdapter;

        mWrappedAdapter = dragDropListViewSwipeManager.createWrappedAdapter(myItemAdapter);      // wrap for swiping

        // Disable the change animation of the swiped items.
        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();
        animator.setSupportsChangeAnimations(false);

        dragDropListView.setLayoutManager(mLayoutManager);
        dragDropListView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
        dragDropListView.setItemAnimator(animator);

        dragDropListView.addItemDecoration(new VerticalSpacesItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.common_divider_height)
        ));

        // The touch guard is attached before the swipe manager, the order the library expects so
        // that the guard sees touch events first.
        dragDropListViewTouchActionGuardManager.attachRecyclerView(dragDropListView);
        dragDropListViewSwipeManager.attachRecyclerView(dragDropListView);

        if (!TextUtils.isEmpty(addButtonText)) {
            addQuestion.setText(addButtonText);
        }
    }

    @Click
    void addQuestion() {
        // The click is dropped when the hosting activity does not implement the listener.
        if (getActivity() instanceof OnCreateNewQuestionListener) {
            ((OnCreateNewQuestionListener) getActivity()).onCreateQuestionButtonClick();
        }
    }

    @Override
    public void onDestroyView() {
        // The managers are released before the adapter is detached from the list, and each field
        // is then nulled so that nothing here keeps the destroyed views reachable.
        if (dragDropListViewSwipeManager != null) {
            dragDropListViewSwipeManager.release();
            dragDropListViewSwipeManager = null;
        }

        if (dragDropListViewTouchActionGuardManager != null) {
            dragDropListViewTouchActionGuardManager.release();
            dragDropListViewTouchActionGuardManager = null;
        }

        if (dragDropListView != null) {
            dragDropListView.setItemAnimator(null);
            dragDropListView.setAdapter(null);
            dragDropListView = null;
        }

        if (mWrappedAdapter != null) {
            // releaseAll releases the whole wrapper chain built around the inner adapter.
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        mAdapter = null;
        mLayoutManager = null;

        super.onDestroyView();
    }

    private void onItemViewClick(View view, boolean pinned) {
        // Returns NO_POSITION when the view is not currently bound to an adapter position, for
        // example while it animates out.
        int position = dragDropListView.getChildPosition(view);
        if (position != RecyclerView.NO_POSITION) {
            // The position is only checked for validity. The data handed to the activity is read
            // from the view's view_bind_data tag.
            if (getActivity() instanceof OnDragDropViewClickListener) {
                ((OnDragDropViewClickListener) getActivity()).onDragDropViewClick((AbstractDataProvider.Data) view.getTag(R.id.view_bind_data));
            }
        }
    }

    private void onItemViewRemoved(int position) {
        // NO_POSITION means the item no longer has a valid position, so the activity is not told.
        if (RecyclerView.NO_POSITION != position) {
            if (getActivity() instanceof OnSwipeItemRemoveListener) {
                ((OnSwipeItemRemoveListener) getActivity()).onSwipeItemRemoved(position);
            }
        }
    }

    private boolean supportsViewElevation() {
        return (Build.VERSION.SDK_INT >= 21);
    }

    public AbstractDataProvider getDataProvider() {
        // Builds a new provider around the object cached under CREATED_SWIPE_ITEMS each time it is
        // called; setupViews calls it once, when it creates the adapter.
        return new DragSwipeDataProvider(Caches.get(CacheKey.CREATED_SWIPE_ITEMS));
    }

    public void notifyItemChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    public void notifyItemInserted(int position) {
        mAdapter.notifyItemInserted(position);
        // Scrolls to the inserted row so that it is visible.
        dragDropListView.scrollToPosition(position);
    }

}
