/*
 * Pages a list of UIPage entries, building one ModelFragment_ per page with its position and the
 * total page count. Fragments are remembered by position through weak references, so callers can
 * reach a live one without keeping it alive, and setPrimaryItem tracks the fragment on screen. On
 * a data change, getItemPosition compares each fragment's page id, stored position and stored
 * total with the current list to keep or rebuild it.
 */
package com.aldaza.interactionworks.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.aldaza.interactionworks.model.data.UIPage;
import com.aldaza.interactionworks.ui.ModelFragment;
import com.aldaza.interactionworks.ui.ModelFragment_;
import com.aldaza.interactionworks.ui.widget.ModelViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ModelFragmentAdapter extends FragmentStatePagerAdapter {
    protected ArrayList<UIPage> pages;
    protected ModelViewPager modelViewPager;
    /**
     * Last fragment passed to setPrimaryItem; null until the pager first sets one.
     */
    protected Fragment currFragment;

    /**
     * Weak references, so a fragment the pager destroyed can still be collected; entries are
     * overwritten by position, never removed.
     */
    protected HashMap<Integer, WeakReference<ModelFragment>> fragments = new HashMap<Integer, WeakReference<ModelFragment>>();

    public ModelFragmentAdapter(FragmentManager fm, ArrayList<UIPage> pages,
                                ModelViewPager viewPager) {
        super(fm);
        this.pages = pages;
        this.modelViewPager = viewPager;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        Fragment fragment = (Fragment) object;
        if (fragment != currFragment) {
            currFragment = fragment;
        }
    }

    public Fragment getCurrFragment() {
        return currFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return a fragment it already holds rather than calling getItem, so
        // the map is filled here to cover both cases.
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof ModelFragment) {
            fragments.put(position, new WeakReference<ModelFragment>((ModelFragment) obj));
        }
        return obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // An object that is not a ModelFragment is always rebuilt.
        int position = POSITION_NONE;
        if (object instanceof ModelFragment) {
            ModelFragment modelFragment = ((ModelFragment) object);
            // A page id no longer in the list yields POSITION_NONE.
            position = getPagePositionByPageId(modelFragment.getPage().getPageId());
            //如果此界面已经与最新的 该界面原来的位置重合 则不需要调整
            if (this.getCount() == modelFragment.getTotalCount() && position == modelFragment.getPosition()) {
                position = POSITION_UNCHANGED;
            }
            //总体数量发生变化
            if (this.getCount() != modelFragment.getTotalCount()) {
                position = POSITION_NONE;
                modelFragment.updateTotalCount(this.getCount());
            }
            //该界面位置发生变化
            if (position != modelFragment.getPosition()) {
                position = POSITION_NONE;
            }
        }
        return position;
    }

    @Override
    public Fragment getItem(int position) {
        return ModelFragment_.builder()
                .position(position).totalCount(pages.size()).page(pages.get(position))
                .build();
    }


    /**
     * Returns null for a position out of range, one never instantiated, or one whose fragment has
     * been collected.
     */
    public ModelFragment getFragmentByPosition(int position) {
        ModelFragment modelFragment = null;
        if (position >= 0 && position < getCount()) {
            WeakReference<ModelFragment> ref = fragments.get(position);
            if (ref != null) {
                modelFragment = ref.get();
            }
        }
        return modelFragment;
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    private int getPagePositionByPageId(String pageId) {
        for (int i = 0; i < pages.size(); i++) {
            if (TextUtils.equals(pages.get(i).getPageId(), pageId)) {
                return i;
            }
        }
        return POSITION_NONE;
    }
}
