/*
 * Pages a list of card URLs, building one CardDataFragment_ per URL for a
 * FragmentStatePagerAdapter. Since getItemPosition always reports POSITION_NONE, each
 * notifyDataSetChanged after updateCardList rebuilds every page from the new list.
 */
package com.aldaza.interactionworks.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.aldaza.interactionworks.ui.CardDataFragment_;
import com.aldaza.interactionworks.ui.widget.ModelViewPager;

import java.util.ArrayList;

public class CardFragmentAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> cards;
    private ModelViewPager mPager;

    public CardFragmentAdapter(FragmentManager fm, ArrayList<String> cards, ModelViewPager viewPager) {
        super(fm);
        this.cards = cards;
        this.mPager = viewPager;
    }

    /**
     * Swaps the list reference only; the pager sees the new list after the caller calls
     * notifyDataSetChanged.
     */
    public void updateCardList(ArrayList<String> cardList) {
        this.cards = cardList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return CardDataFragment_.builder().cardURL(this.cards.get(position)).build();
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so getItem is never asked for a position.
        return this.cards!=null?this.cards.size():0;
    }
}
