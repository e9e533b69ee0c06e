/*
 * Subclasses supply getView and the page count. Each page object given to ViewPager is the view
 * itself, which isViewFromObject matches by identity. Views of destroyed pages are pooled and
 * reused by later instantiateItem calls. A pooled view may have shown any position, so getView
 * must rebind all of its content.
 */
package com.aldaza.interactionworks.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter whose pages are plain views: a destroyed page's view goes into a small pool
 * and is handed back to getView as convertView for the next page to be built.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /**
     * Views destroyed while the pool already holds this many are simply dropped.
     */
    private static final int MAX_POOL_SIZE = 3;

    private final List<View> pool = new ArrayList<View>();

    /**
     * Returns the view for the page at position, reusing convertView (a page view that is no
     * longer shown) when it is not null.
     */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Takes the most recently pooled view. Removing from the end of the list avoids shifting
        // the others.
        View convertView = pool.isEmpty() ? null : pool.remove(pool.size() - 1);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // When the pool is full the removed view is not kept.
        if (pool.size() < MAX_POOL_SIZE) {
            pool.add(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
