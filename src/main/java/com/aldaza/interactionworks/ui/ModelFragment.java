/*
 * Shows one page of an interactive model, receiving the UIPage, its position and the total page
 * count as fragment arguments. After view injection it waits for the first global layout of
 * pageHolder, fits the page to the holder at ModelCreator.ASPECT_RATIO, and inflates it into
 * pageContainer through ModelCreator. It also listens for soft-keyboard changes from a host that
 * implements IKeyboardMonitor, pushing the page down and limiting scrolling while the keyboard is
 * up. updateContentView refreshes the inflated view and, one second later, captures it as a
 * thumbnail for PicUploader before notifying the caller's listener.
 */
package com.aldaza.interactionworks.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.common.PicUploader;
import com.aldaza.interactionworks.model.ModelCreator;
import com.aldaza.interactionworks.model.ModelUtil;
import com.aldaza.interactionworks.model.data.UIPage;
import com.aldaza.interactionworks.model.proxy.UIPageProxy;
import com.aldaza.interactionworks.model.ui.IESView;
import com.aldaza.interactionworks.ui.base.BaseFragment;
import com.aldaza.interactionworks.ui.base.IKeyboardMonitor;
import com.aldaza.interactionworks.ui.base.OnKeyboardVisibleListener;
import com.aldaza.interactionworks.ui.base.OnPageThumbnailUpdateListener;
import com.aldaza.interactionworks.ui.base.UIConstant;
import com.aldaza.interactionworks.ui.widget.ObservableScrollView.ObservableScrollView;
import com.aldaza.interactionworks.ui.widget.ObservableScrollView.ScrollViewListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 互动模型Fragment
 */
@EFragment(R.layout.fragment_model)
public class ModelFragment extends BaseFragment implements OnKeyboardVisibleListener,ScrollViewListener {
    /**
     * Inflated by onLoadPageChildViews and wrapped in UIPageProxy for thumbnail uploads.
     */
    @FragmentArg
	UIPage page;

    @ViewById
    FrameLayout pageContainer;

    @ViewById
    ViewGroup pageHolder;

    /**
     * Not injected. initIndicatorText finds it by tag inside the inflated page and caches it.
     */
    TextView indicatorTextView;

    @FragmentArg
    int position;//互动模型当前索引

    @FragmentArg
	int totalCount;//总共多少页（互动模型数量）

    @ViewById
    ObservableScrollView observableScrollView;

    /**
     * Holds the last holder size used for a layout. -1 means none yet, so the first onLoadPage
     * always proceeds, because measured sizes are never negative.
     */
    private int holderWidth = -1;
	private int holderHeight = -1;
    /**
     * Set by onKeyboardVisible and read by onScrollChanged, so scrolling is limited only while the
     * keyboard is shown.
     */
    private boolean keyboardVisible = false;

	public UIPage getPage() {
		return page;
	}

    public int getPosition(){
        return position;
    }

    public int getTotalCount() {
		return totalCount;
	}

    /**
     * Only updates the stored count; nothing already shown is redrawn.
     */
    public void updateTotalCount(int totalCount) {
		this.totalCount = totalCount;
    }

	@AfterViews
	void setupViews() {
        Log.e(EditActivity.EDIT_DEBUG_TAG,"ModelFragment setupViews －－－》");
		// pageHolder has no size until it is laid out, so loading waits for the first global
		// layout. The listener removes itself so that later layouts do not rebuild the page.
		final ViewTreeObserver vto = pageHolder.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
				public void onGlobalLayout() {
					// the page left the pager before its first layout, and its views are gone
					if (pageHolder == null) {
						return;
					}
					// removeGlobalOnLayoutListener is the pre-JELLY_BEAN name of the same removal
					// call.
					if (CommonUtil.beforePlatformApi(Build.VERSION_CODES.JELLY_BEAN)) {
						pageHolder.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						pageHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					createContentView(false);
				}
			});

            // The keyboard listener is registered only when the observer is alive, and
            // onDestroyView removes it again.
            registerKeyboardMonitor();// 注册键盘监控
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterKeyboardMonitor();
    }

    @Override
    public void onKeyboardVisible(boolean visible, int keyboardHeight) {
        keyboardVisible = visible;
        if (visible) {
            // While the keyboard is visible, the page is pushed down by half the keyboard height;
            // a 600 px keyboard gives a 300 px top margin. Hiding the keyboard restores zero
            // margins.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pageContainer.getLayoutParams();
            params.setMargins(0, Math.round(keyboardHeight * 0.5f), 0, 0);
            pageContainer.requestLayout();
        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pageContainer.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            pageContainer.requestLayout();
        }
    }

    // 项目信息改变后更新页面
    public void updateContentView(final OnPageThumbnailUpdateListener pageUpdateListener) {
        // Does nothing before the page is inflated. Only a root view that implements IESView is
        // refreshed, with null passed to updateView, and only such a root triggers a snapshot.
        if (null != pageContainer && pageContainer.getChildCount() > 0) {
            View rootView = pageContainer.getChildAt(0);
            if (rootView instanceof IESView) {
                ((IESView) rootView).updateView(null);
                // 页面更新更新预览用缩略图
                updateCurrPageSnapShot(rootView, pageUpdateListener);
            }
        }
    }

    public void createContentView(boolean forceLoad) {
        // Reads pageHolder's current size, so this must run after layout; setupViews calls it from
        // the first global layout.
        int width = pageHolder.getWidth();
        int height = pageHolder.getHeight();
        onLoadPage(width, height, forceLoad);
        // Attached on every call, so onScrollChanged can clamp scrolling.
        observableScrollView.setScrollViewListener(this);
	}

    /**当软键盘出现的时候发生滚动*/
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
       // The cached bottom of the text element minus 250 is the highest scroll y allowed while the
       // keyboard is visible. A cached 900 gives 650, so a scroll to y=700 is pushed back to 650.
       // A result of 0 or less disables the clamp.
       int esTextBottom = Caches.getInt(CacheKey.ES_TEXT_BOTTOM)-250;
        if( (esTextBottom > 0) && keyboardVisible && (y > esTextBottom) ) {
            scrollView.scrollTo(x, esTextBottom);
        }
    }

    public void updatePageIndicatorText(int pageIndex) {
        // pageIndex is zero-based and shown one-based, so 0 displays "1". If the page holds no
        // tagged TextView, the text is not set.
        String value = String.valueOf(pageIndex+1);
        initIndicatorText();
        if (null != indicatorTextView) {
            indicatorTextView.setText(value);
        }
    }

	protected void onLoadPage(int width, int height, boolean forceLoad) {
		// Skips rebuilding when the holder size is unchanged, unless forceLoad is set.
		if (forceLoad || width != holderWidth || height != holderHeight) {
			holderWidth = width;
			holderHeight = height;

			int pageVMargin = 0;
			int pageHMargin = ModelUtil.getPageHorizontalMargin();

			// The page horizontal margin is subtracted from the width once, before the ratio
			// check.
			int holderW = holderWidth - pageHMargin;
			int holderH = holderHeight;

			float hwRatio;
			// A zero width yields a ratio of 0 instead of dividing by zero.
			if (holderW != 0) {
				hwRatio = holderH * 1.0f / holderW;
			} else {
				hwRatio = 0f;
			}

			// Picks which dimension bounds the page. A 1000 x 1200 holder gives hwRatio 1.2. If
			// ASPECT_RATIO is larger, height loses two vertical margins and width is derived from
			// it, while pageHMargin keeps ModelUtil's value. Otherwise width loses two horizontal
			// margins, height is width times ASPECT_RATIO, and pageVMargin stays 0.
			if (hwRatio < ModelCreator.ASPECT_RATIO) {
				pageVMargin = CommonUtil.getDimen(R.dimen.es_page_vertical_margin);
				// 要展示的页面高度比容器还要高
				holderH -= pageVMargin * 2;
				holderW = Math.round(holderH / ModelCreator.ASPECT_RATIO);
			} else {
				pageHMargin = CommonUtil.getDimen(R.dimen.es_page_horizontal_margin);
				// 要展示的页面宽度比容器还要宽
				holderW -= pageHMargin * 2;
				holderH = Math.round(holderW * ModelCreator.ASPECT_RATIO);
			}

			onLoadPageChildViews(pageHMargin, pageVMargin, holderW, holderH);

            // PageIndicator
            initIndicatorText();
		}
	}

	protected void onLoadPageChildViews(int pageHMargin, int pageVMargin, int holderW, int holderH) {
		// Inflation is skipped while the fragment has no activity, because inflatePageView is
		// given getActivity().
		if (getActivity() != null) {
			ModelCreator.inflatePageView(getActivity(), pageContainer, page, pageHMargin, pageVMargin, holderW, holderH);
		}
	}

    @UiThread(delay = 1000)
    void updateCurrPageSnapShot(View view, final OnPageThumbnailUpdateListener pageThumbnailUpdateListener) {
        // These sizes go only to UIPageProxy for the upload; the captured bitmap is not resized
        // here.
        int width = ModelCreator.PAGE_SNAPSHOT_WIDTH;//缩略图的宽度
        int height = ModelCreator.PAGE_SNAPSHOT_HEIGHT;//缩略图的高度
        if (view != null) {
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = view.getDrawingCache(true);
            if(null != bitmap && !bitmap.isRecycled()){
                // The bitmap is saved under a millisecond-timestamp name. If the returned path is
                // empty, neither the upload nor the notification happens.
                String path = ModelUtil.saveBitmapToLocal(bitmap, System.currentTimeMillis() + "");
                if (!TextUtils.isEmpty(path)) {
                    // 上传图片
                    PicUploader.uploadPageThumbnailImage(Caches.getString(CacheKey.EDITING_PROJECT_ID), new UIPageProxy(page, width, height), path);
                    // 通知页面已经更新完缩略图
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            pageThumbnailUpdateListener.onPageUpdated();
                        }
                    });
                }
            }
            // The drawing cache is turned off again whether or not a bitmap was obtained.
            view.setDrawingCacheEnabled(false);
        }
    }

    // 拿到页码指示TextView，用于下次更新
    private void initIndicatorText() {
        // Looks up the tag only while no view is cached. A miss leaves the field null, so the next
        // call retries.
        if (null == indicatorTextView) {
            String indicatorTag = UIConstant.EDIT_PAGE_INDICATOR_TAG;
            indicatorTextView = (TextView) pageContainer.findViewWithTag(indicatorTag);
        }
    }

    private void registerKeyboardMonitor() {
        // A host that does not implement IKeyboardMonitor is not registered with, so this fragment
        // receives no keyboard events from it.
        if (getActivity() instanceof IKeyboardMonitor) {
            ((IKeyboardMonitor) getActivity()).registerKeyboardVisibleListener(this);
        }
    }

    private void unregisterKeyboardMonitor() {
        if (getActivity() instanceof IKeyboardMonitor) {
            ((IKeyboardMonitor) getActivity()).unregisterKeyboardVisibleListener(this);
        }
    }
}
