/*
 * Edit screen for a text-answer question. After the parent's setup, setupViews shows or hides the
 * max-number picker row according to the question type, and for rate questions it relabels the row
 * and sets minNumber to 1. Tapping the row opens a LinesChoiceDialog of number choices with the
 * current maxNumber preselected, and the choice is reported back to this activity as the listener.
 */
package com.aldaza.interactionworks.ui;

import android.view.View;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.QuestionUtil;
import com.aldaza.interactionworks.server.data.CommonQuestion;
import com.aldaza.interactionworks.ui.data.QuestionType;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 编辑问答文本题页面
 */
@EActivity(R.layout.activity_completion)
public class EditCompletionActivity extends CommonEditQuestionActivity {

    @ViewById
    View dividerLine;

    @Override
    protected void setupViews(CommonQuestion data) {
        super.setupViews(data);
        // Types not listed here keep whatever visibility the parent's setup left on the picker row
        // and divider.
        switch (data.getType()) {
            case mobile:
            case email:
            case name:
            case singleCompletion:
            case date:
            case time:
                maxNumberContainer.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
                break;
            case multiCompletion:
            case workExpectation:
            case workExperience:
            case readme:
            case skills:
            case education:
                maxNumberContainer.setVisibility(View.VISIBLE);
                break;
            case rate:
                maxNumberContainer.setVisibility(View.VISIBLE);
                maxNumberLabel.setText(R.string.please_rate);
                // A rate question's lower bound is fixed at 1 instead of whatever the parent set.
                minNumber = 1;
                break;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setRawContentView(layoutResID);
    }

    @Click(R.id.maxNumberContainer)
    void inputLinesContainer() {
        String[] list;
        // Rate questions offer the fixed score range from QuestionUtil, and other types offer 1 up
        // to the question's own max number.
        if (QuestionType.rate == questionData.getType()) {
            list = CommonUtil.makeNumberRanges(QuestionUtil.RATE_MIN_SCORE, QuestionUtil.RATE_MAX_SCORE);
        } else {
            list = CommonUtil.makeNumberRanges(1, questionData.getMaxNumber());
        }
        LinesChoiceDialog dialog = new LinesChoiceDialog(this, list);
        dialog.setCurrentLine(maxNumber);
        dialog.setOnChoiceSelectListener(this);
        dialog.show();
    }

    @Override
    protected boolean isOptionsValid() {
        // Text questions have no option list, so there is nothing extra to check before saving.
        return true;
    }
}
