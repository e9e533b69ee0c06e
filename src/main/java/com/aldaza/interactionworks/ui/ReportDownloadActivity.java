/*
 * Lays out a static download-instructions screen. It centres reportDownloadContainer horizontally
 * with padding derived from a measured string, and colours part of the second text.
 */
package com.aldaza.interactionworks.ui;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_report_download)
public class ReportDownloadActivity extends BaseActivity {

    @ViewById
    TextView reportDownloadText;
    @ViewById
    TextView reportDownloadText2;
    @ViewById
    LinearLayout reportDownloadContainer;

    @AfterViews
    void setupViews() {

        // The margin is (screen width − measured width − 2 × text size) / 2. For example, (1080 −
        // 800 − 2 × 40) / 2 = 100 px. The next line raises it to report_download_min_margin_left
        // if it is smaller.
        int margin = (int) ((CommonUtil.getDisplayWidth() - getTextWidth() - reportDownloadText.getTextSize() * 2) / 2);
        margin = Math.max(margin, getResources().getDimensionPixelSize(R.dimen.report_download_min_margin_left));
        int vMargin = getResources().getDimensionPixelSize(R.dimen.report_download_margin_top);
        // Uses the same margin on the left and right and vMargin on the top and bottom.
        reportDownloadContainer.setPadding(margin, vMargin, margin, vMargin);

        SpannableString msp = new SpannableString(getString(R.string.report_download_text2));
        // Colours characters 10 to 24, because the end index is exclusive. report_download_text2
        // must be at least 25 characters long or setSpan throws.
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cyan_normal_color)), 10, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        reportDownloadText2.setText(msp);

    }

    /**
     * Measures with a fresh TextPaint that copies only the text size, so the TextView's typeface
     * and other paint settings are not applied.
     */
    public float getTextWidth() {

        TextPaint paint = new TextPaint();
        paint.setTextSize(reportDownloadText.getTextSize());
        return paint.measureText(getString(R.string.report_download_text1_for_measure));
    }


}
