package com.aldaza.interactionworks.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ModelViewPager extends ViewPager {
    /**
     * 缓存滑动页面的数量
     */
    public static final int MAX_CACHE_PAGE = 3;

    public ModelViewPager(Context context) {
        this(context, null);
    }

    public ModelViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets scaled neighbouring pages draw outside their own bounds.
        setClipChildren(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Applied on every adapter change: keeps 3 pages on each side alive so their transforms
        // persist.
        setOffscreenPageLimit(MAX_CACHE_PAGE);
        setPageTransformer(false,ZoomOutPageTransformer.getInstance());
    }


    /**
     * 切换效果
     * 切换时缓慢缩小，透明度升高到0.8；
     */
    public static class ZoomOutPageTransformer implements PageTransformer {
        private static final float MIN_SCALE = 0.7f;
        private static final float MIN_ALPHA = 0.8f;
        private ZoomOutPageTransformer(){

        }

        private static ZoomOutPageTransformer zoomOutPageTransformer = new ZoomOutPageTransformer();


        /**
         * The transformer holds no state, so one instance serves every pager.
         */
        public static ZoomOutPageTransformer getInstance(){
            return zoomOutPageTransformer;
        }

        /**
         * Apply a property transformation to the given page.
         *
         * @param page     Apply the transformation to this page
         * @param position Position of page relative to the current front-and-center
         */
        @Override
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();

            // Pages outside [-1,1] are hidden; their scale is left as last set.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                page.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = MIN_SCALE + (1 - Math.abs(position)) * (1 - MIN_SCALE);
                // Scale is 1 at the centre and MIN_SCALE at ±1. At position 0.5: 0.7 + 0.5 * 0.3 =
                // 0.85.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    // Pulls the shrunken page back toward the centre. At width 1000, height 1600
                    // and scale 0.85: 75 - 120 / 2 = 15.
                    page.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    page.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                float alpha = (MIN_ALPHA+(1-MIN_ALPHA)*((scaleFactor - MIN_SCALE) / (1 - MIN_SCALE)));
                page.setAlpha(alpha);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                page.setAlpha(0);
            }
        }
    }
}
