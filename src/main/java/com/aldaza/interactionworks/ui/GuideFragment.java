/*
 * Shows a guide pager of three image pages followed by an entrance page, and advances it one page
 * every three seconds. Each selected page posts a delayed message for the next page; starting a
 * drag cancels the pending move, and the last page posts none and hides the indicator. The
 * entrance button cancels any pending move and closes the fragment. Building the view also stores
 * false under SHOW_GUIDE in Caches.
 */
package com.aldaza.interactionworks.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.ui.base.BaseFragment;
import com.aldaza.interactionworks.ui.widget.pageindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_guide)
public class GuideFragment extends BaseFragment {

	private ViewPager mGuidePager;
	private CirclePageIndicator mPageIndicator;
	/**
	 * Serves both as the adapter's page list and as the bound for the handler's target index.
	 */
	private ArrayList<View> mViews = new ArrayList<View>();
	private static final int MSG_SHOW_GUIDE_PAGE = 0;
	/**
	 * Auto-advance delay in milliseconds.
	 */
	private static final int MSG_DELAY = 3000;
	/**
	 * Each MSG_SHOW_GUIDE_PAGE carries its target page index in arg1.
	 */
	private Handler mMoveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_GUIDE_PAGE:
				int item = msg.arg1;
				// Out-of-range targets are ignored; with four pages an arg1 of 4 does nothing.
				if (item >= 0 && item < mViews.size()) {
					mGuidePager.setCurrentItem(item);
				}
				break;
			}
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Caches.put(CacheKey.SHOW_GUIDE, false);
		mGuidePager = (ViewPager) view.findViewById(R.id.guide_views);
		mPageIndicator = (CirclePageIndicator) view
				.findViewById(R.id.guide_view_indicator);
		// Pages must exist before the adapter is set, because the adapter reports mViews.size() as
		// its count.
		initViews();
		mGuidePager.setAdapter(new GuideAdapter());
		mPageIndicator.setViewPager(mGuidePager);
		mPageIndicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Clearing first keeps at most one move queued; selecting page 1 queues a move to
				// page 2 after 3000 ms.
				mMoveHandler.removeMessages(MSG_SHOW_GUIDE_PAGE);
				// With four pages the last index is 3, so auto-advance stops on the entrance page.
				if (position == mViews.size() - 1) {
					mPageIndicator.setVisibility(View.INVISIBLE);
				} else {
					mPageIndicator.setVisibility(View.VISIBLE);
					Message m = mMoveHandler.obtainMessage(
							MSG_SHOW_GUIDE_PAGE, position + 1, 0);
					mMoveHandler.sendMessageDelayed(m, MSG_DELAY);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Any drag or settle cancels the queued move; the page selected after it queues a
				// fresh one.
				if (state != ViewPager.SCROLL_STATE_IDLE) {
					mMoveHandler.removeMessages(MSG_SHOW_GUIDE_PAGE);
				}
			}
		});
		// Starts the chain, because no selection event fires for the page shown first.
		startMoveGuidePage();
	}

	private void startMoveGuidePage() {
		// Page 0 is already showing, so the first move targets page 1.
		Message m = mMoveHandler.obtainMessage(MSG_SHOW_GUIDE_PAGE, 1, 0);
		mMoveHandler.sendMessageDelayed(m, MSG_DELAY);
	}

	private void initViews() {
		// A view created again (e.g. back from the back stack) starts from no pages.
		mViews.clear();
		// Adding order fixes the page indexes: guide1 is 0, guide2 is 1, guide3 is 2 and the
		// entrance view is 3.
		mViews.add(makeGuideView(R.drawable.guide1));
		mViews.add(makeGuideView(R.drawable.guide2));
		mViews.add(makeGuideView(R.drawable.guide3));
		View entranceView = View.inflate(getActivity(), R.layout.guide_view_entrance,
				null);
		entranceView.findViewById(R.id.guide_entrance_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMoveHandler.removeMessages(MSG_SHOW_GUIDE_PAGE);
						// The pending move was removed just above, so no page change fires after
						// the fragment closes.
						finishCurrFragment();
					}
				});
		mViews.add(entranceView);
	}

	/**
	 * A plain full-size View whose background is the guide image.
	 */
	private View makeGuideView(int res) {
		View v = new View(getActivity());
		v.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		v.setBackgroundResource(res);
		return v;
	}

	/**
	 * Pages are the prebuilt views in mViews; each view is added to the container when
	 * instantiated, removed when destroyed, and used as its own key.
	 */
	public class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the view itself as the
			// key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mViews.get(position);
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViews.get(position));
		}

	}
}
