/*
 * Shows a project's cards in a swipeable pager, with a seek bar and an "n/total" label kept in
 * step with it. Once views are bound it fetches the card URL list for projectId. The reply builds
 * the adapter, sets the seek bar's range and wires the seek bar to the pager. A page-change
 * listener moves the seek bar and label when the user swipes, and a negative page margin lets
 * neighbouring cards overlap the current one.
 */
package com.aldaza.interactionworks.ui;

import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.server.Response;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.server.response.CardResponseData;
import com.aldaza.interactionworks.ui.adapter.CardFragmentAdapter;
import com.aldaza.interactionworks.ui.base.BaseFragment;
import com.aldaza.interactionworks.ui.widget.ModelViewPager;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_data_card)
public class CardFragment extends BaseFragment {

    @FragmentArg
    String projectId;

    @ViewById
    TextView reportPageNumberTextView;

    @ViewById
    SeekBar reportSeekBar;

    @ViewById
    ModelViewPager reportViewPager;

    /**
     * Assigned in onSucceed before the adapter and seek bar listener are installed; both listeners
     * read its size for the label's total.
     */
    private ArrayList<String> cardList;
    private CardFragmentAdapter adapter;

    @AfterViews
    void setupViews() {
        CommonUtil.showLoadingDialog(getActivity());
        ServerApi.getCardList(projectId)
                .execute(new Response<CardResponseData>(CardResponseData.class) {
                    @Override
                    public void onSucceed(CardResponseData obj) {
                        CommonUtil.hideLoadingDialog();
                        cardList = obj.getUrlList();
                        adapter = new CardFragmentAdapter(getChildFragmentManager(), cardList, reportViewPager);
                        reportViewPager.setAdapter(adapter);
                        reportViewPager.setCurrentItem(0, true);
                        // The label starts at page 1 because the pager was just moved to index 0.
                        updateNumberTextView("1/" + cardList.size());
                        // A maximum of size - 1 makes progress equal the zero-based page index, so
                        // 12 cards give progress 0 to 11.
                        reportSeekBar.setMax(cardList.size() - 1);
                        reportSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // The label follows the thumb live during a drag, turning
                                // zero-based progress into the one-based number shown: progress 4
                                // of 12 cards gives "5/12".
                                int currentPosition = progress + 1;
                                updateNumberTextView(currentPosition + "/" + cardList.size());
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // The pager jumps only when the drag ends, so dragging the thumb
                                // does not flip through every page on the way.
                                int position = seekBar.getProgress();
                                reportViewPager.setCurrentItem(position);
                            }
                        });
                    }
                });
        // Registered before the reply arrives, but pages only exist once onSucceed has set the
        // adapter and cardList.
        reportViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        int viewPagerPadding = CommonUtil.getDimen(R.dimen.card_horizontal_margin) * 2;
        int itemWidth = CommonUtil.getDisplayWidth() - viewPagerPadding;
        // Worked example: a 1080 px display and a 20 px card margin give padding 40 and itemWidth
        // 1040, so pageMargin = 1040 × 0.2 / 2 + 40 = 144, then 115.2 after the 0.8 factor, which
        // rounds to a margin of -115.
        float pageMargin = (itemWidth * 0.19999999f) / 2.0f + viewPagerPadding;
        pageMargin *= 0.8f;
        reportViewPager.setPageMargin(-Math.round(pageMargin));
    }


    /**
     * Colours and enlarges the text before the "/", so "5/12" styles only "5" (span 0 to 1) and
     * leaves "/12" plain; every caller passes a string that contains "/".
     */
    private void updateNumberTextView(String str) {
        int start = 0;

        //子字符串起始位置(注意：字符串是从0开始记数的)
        int end = start + str.indexOf("/");
        //高亮区域的结束位置

        SpannableStringBuilder style = new SpannableStringBuilder(str);

        //设置指定位置文字的颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(CommonUtil.getColor(R.color.cyan_normal_color));
        style.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // 设置指定位置文字大小
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(CommonUtil.getDimen(R.dimen.report_text_size_big));
        style.setSpan(sizeSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        reportPageNumberTextView.setText(style);
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            int currentPosition = position + 1;
            updateNumberTextView(currentPosition + "/" + cardList.size());
            // Moving the seek bar here also fires its onProgressChanged, which writes the same
            // label text again.
            reportSeekBar.setProgress(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
