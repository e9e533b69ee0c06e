package com.aldaza.interactionworks.ui.widget.ObservableScrollView;

/**
 * Receives the current and previous scroll offsets; t - oldt gives the vertical movement since the
 * last call.
 */
public interface ScrollViewListener {

    /**
     * 当ScrollView滑动时，通过该方法对外通知
     * @param scrollView 滑动的View，也是回调的主语
     * @param l 当前的X
     * @param t 当前的Y
     * @param oldl 上一次记录的X
     * @param oldt 上次记录的Y
     */
    void onScrollChanged(ObservableScrollView scrollView,
                         int l, int t, int oldl, int oldt);

}
