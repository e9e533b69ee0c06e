/*
 * Shows the list of created swipe items, held in Caches, in a RecyclerView whose rows can be
 * dragged after a long press and swiped away. Row clicks, row removals and the add button are
 * passed to the hosting activity, but only when it implements the matching listener interface.
 * setupViews builds the touch guard, drag and swipe managers, wraps the item adapter first for
 * dragging and then for swiping, and attaches everything to the list. onDestroyView releases the
 * managers and the adapter chain. The host refreshes rows through updateContent and the notify
 * methods after it changes the cached list.
 */
package com.aldaza.interactionworks.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.ui.adapter.DraggableSwipeItemAdapter;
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
public class DragSwipeFragment extends BaseFragment {

  /**
   * Bound by id by AndroidAnnotations and set to null again in onDestroyView.
   */
  @ViewById
  RecyclerView dragDropListView;

  /**
   * Fragment argument holding a layout resource id; 0 selects R.layout.fragment_drag_swipe in
   * onCreateView.
   */
  @FragmentArg
  int customLayoutId = 0;
  @FragmentArg
  int customDragItemLayoutId = 0;

  /**
   * The inner item adapter, used directly for the notify calls; the list itself holds
   * mWrappedAdapter.
   */
  private RecyclerView.Adapter mAdapter;
  /**
   * Ends as the outermost adapter of the chain (swipe wrapper around drag wrapper around the item
   * adapter), and is released as a whole in onDestroyView.
   */
  private RecyclerView.Adapter mWrappedAdapter;
  private RecyclerViewDragDropManager dragDropListViewDragDropManager;
  private RecyclerViewSwipeManager dragDropListViewSwipeManager;
  private RecyclerViewTouchActionGuardManager dragDropListViewTouchActionGuardManager;
  private RecyclerView.LayoutManager mLayoutManager;

  @ViewById
  View addQuestion;

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate((customLayoutId != 0) ? customLayoutId : R.layout.fragment_drag_swipe, container, false);
  }

  /**
   * Redraws every row. It does nothing before setupViews and after onDestroyView, because mAdapter
   * is null then.
   */
  public void updateContent() {
    if (mAdapter != null) {
      mAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Runs after AndroidAnnotations has bound the views, so dragDropListView is set here.
   */
  @AfterViews
  void setupViews() {
    mLayoutManager = new WrapLinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);

    // drag & drop manager
    dragDropListViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
    // Vertical scrolling is intercepted while an item animation runs, so a scroll cannot start in
    // the middle of a drag or swipe animation.
    dragDropListViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
    dragDropListViewTouchActionGuardManager.setEnabled(true);

    dragDropListViewDragDropManager = new RecyclerViewDragDropManager();
    // Dragging starts only on a long press, which leaves short taps free to reach
    // onItemViewClicked.
    dragDropListViewDragDropManager.setInitiateOnLongPress(true);
    dragDropListViewSwipeManager = new RecyclerViewSwipeManager();

    // The adapter gets a new data provider built over the list currently stored in Caches.
    final DraggableSwipeItemAdapter myItemAdapter = new DraggableSwipeItemAdapter(getDataProvider());

    myItemAdapter.setEventListener(new DraggableSwipeItemAdapter.EventListener() {
      @Override
      public void onItemRemoved(int position) {
        onItemViewRemoved(position);
      }

      // Pinned rows get no handling here.
      @Override
      public void onItemPinned(int position) {

      }

      @Override
      public void onItemViewClicked(View v, boolean pinned) {
        onItemViewClick(v, pinned);
      }
    });

    mAdapter = myItemAdapter;

    // The wrapping order makes the swipe wrapper the outer one, and that outer adapter is the one
    // handed to the list.
    mWrappedAdapter = dragDropListViewDragDropManager.createWrappedAdapter(myItemAdapter);      // wrap for dragging
    mWrappedAdapter = dragDropListViewSwipeManager.createWrappedAdapter(mWrappedAdapter);      // wrap for swiping


    // Animates rows that are removed by a swipe.
    final GeneralItemAnimator animator = new SwipeDismissItemAnimator();
    // Disable the change animation in order to make turning back animation of swiped item works properly.
    animator.setSupportsChangeAnimations(false);

    dragDropListView.setLayoutManager(mLayoutManager);
    dragDropListView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
    dragDropListView.setItemAnimator(animator);
    // Adds vertical space between rows, sized in pixels from R.dimen.common_divider_height.
    dragDropListView.addItemDecoration(new VerticalSpacesItemDecoration(getResources()
        .getDimensionPixelSize(R.dimen.common_divider_height)));

    // The managers are attached only after the adapter and animator are set, with the touch guard
    // attached first.
    dragDropListViewTouchActionGuardManager.attachRecyclerView(dragDropListView);
    dragDropListViewSwipeManager.attachRecyclerView(dragDropListView);
    dragDropListViewDragDropManager.attachRecyclerView(dragDropListView);
  }

  /**
   * Bound to the view with id addQuestion. If the activity does not implement
   * OnCreateNewQuestionListener, the click does nothing.
   */
  @Click
  void addQuestion() {
    if(getActivity() instanceof OnCreateNewQuestionListener) {
      ((OnCreateNewQuestionListener)getActivity()).onCreateQuestionButtonClick();
    }
  }

  @Override
  public void onPause() {
    // Any drag in progress is cancelled when the fragment pauses. The null check covers a manager
    // that was never created or was already released.
    if (dragDropListViewDragDropManager != null) {
      dragDropListViewDragDropManager.cancelDrag();
    }
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    // Each manager is released and nulled behind a null check, so calling this before setupViews
    // or twice never touches a null manager.
    if (dragDropListViewDragDropManager != null) {
      dragDropListViewDragDropManager.release();
      dragDropListViewDragDropManager = null;
    }

    if (dragDropListViewSwipeManager != null) {
      dragDropListViewSwipeManager.release();
      dragDropListViewSwipeManager = null;
    }

    if (dragDropListViewTouchActionGuardManager != null) {
      dragDropListViewTouchActionGuardManager.release();
      dragDropListViewTouchActionGuardManager = null;
    }

    // The animator and adapter are detached from the list before the wrapper chain is released.
    if (dragDropListView != null) {
      dragDropListView.setItemAnimator(null);
      dragDropListView.setAdapter(null);
      dragDropListView = null;
    }

    // releaseAll walks the wrapper chain from the outermost adapter inward.
    if (mWrappedAdapter != null) {
      WrapperAdapterUtils.releaseAll(mWrappedAdapter);
      mWrappedAdapter = null;
    }
    mAdapter = null;
    mLayoutManager = null;

    super.onDestroyView();
  }

  private void onItemViewClick(View view, boolean pinned) {
    // Clicks on a view that has no adapter position, such as a row being removed, are ignored.
    if (dragDropListView.getChildPosition(view) == RecyclerView.NO_POSITION) {
      return;
    }

    if(getActivity() instanceof OnDragDropViewClickListener) {
      // The row's data is read from the view tag stored under R.id.view_bind_data.
      final AbstractDataProvider.Data data = (AbstractDataProvider.Data)view.getTag(R.id.view_bind_data);
      ((OnDragDropViewClickListener)getActivity()).onDragDropViewClick(data);
    }
  }

  private void onItemViewRemoved(int position) {
    // A row without a valid position is not forwarded.
    if(RecyclerView.NO_POSITION != position && getActivity() instanceof OnSwipeItemRemoveListener) {
      ((OnSwipeItemRemoveListener) getActivity()).onSwipeItemRemoved(position);
    }
  }

  private boolean supportsViewElevation() {
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
  }

  /**
   * Builds a new provider on every call over the list stored under CacheKey.CREATED_SWIPE_ITEMS,
   * so the host has to put that list into Caches before setupViews runs.
   */
  public AbstractDataProvider getDataProvider() {
    return new DragSwipeDataProvider(Caches.get(CacheKey.CREATED_SWIPE_ITEMS));
  }

  /**
   * Both notify methods use mAdapter and the list, so they need setupViews to have run and
   * onDestroyView not yet.
   */
  public void notifyItemChanged(int position) {
    mAdapter.notifyItemChanged(position);
  }

  public void notifyItemInserted(int position) {
    mAdapter.notifyItemInserted(position);
    // Scrolls to the inserted row so that it is in view.
    dragDropListView.scrollToPosition(position);
  }
}
