/*
 * Editor for a vote button on a simple page. It shares the simple registration layout and base
 * screen, differs from the registration editor in the question types offered, and applies label
 * and color edits to the button.
 */
package com.aldaza.interactionworks.ui;

import android.text.TextUtils;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.model.ModelTags;
import com.aldaza.interactionworks.ui.data.QuestionType;
import com.aldaza.interactionworks.ui.base.UIConstant;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * 编辑简报投票按钮
 */

@EActivity(R.layout.activity_edit_simple_registration)
public class EditSimpleVoteActivity extends CommonEditQuestionListActivity {

    @Override
    public void onCreateQuestionButtonClick() {
        // Eleven types: choice, image-text choice and single completion questions first, then
        // contact fields, address, date and multi completion.
        ArrayList<QuestionType> questionTypes = new ArrayList<>();
        questionTypes.add(QuestionType.singleChoice);
        questionTypes.add(QuestionType.multiChoice);
        questionTypes.add(QuestionType.imageTextSingleChoice);
        questionTypes.add(QuestionType.imageTextMultiChoice);
        questionTypes.add(QuestionType.singleCompletion);
        questionTypes.add(QuestionType.name);
        questionTypes.add(QuestionType.mobile);
        questionTypes.add(QuestionType.email);
        questionTypes.add(QuestionType.address);
        questionTypes.add(QuestionType.date);
        questionTypes.add(QuestionType.multiCompletion);

        AddQuestionDialog_.intent(this).questionTypes(questionTypes).startForResult(UIConstant.REQUEST_ADD_QUESTION);
    }

    /**
     * 编辑标题
     */
    @Override
    @Click
    void editButtonName() {
        //修改按钮背景色和标题
        ModifyRectButtonActivity_.intent(this).
                buttonBg(buttonBackground).
                startForResult(UIConstant.EDIT_BUTTON);
    }

    @Override
    protected void onButtonStyleChanged(String buttonLabel, String buttonBg) {
        // Edits are applied only to a WEB_VIEW element; any other element type leaves both the
        // element and updateEditPage untouched.
        if (ModelTags.WEB_VIEW.equals(elementProxy.getElementType())) {        //编辑投票按钮
            // A color is accepted only when it is non-empty and starts with #; any other value
            // keeps the current background.
            if (!TextUtils.isEmpty(buttonBg) && buttonBg.startsWith("#")) {
                elementProxy.setBackgroundColor(buttonBg);
            }
            // An empty label keeps the current text.
            if (!TextUtils.isEmpty(buttonLabel)) {
                elementProxy.setText(buttonLabel);
            }
            // The commit happens even when neither value was usable, and updateEditPage is set
            // right after it.
            elementProxy.commitChange();
            updateEditPage = true;
        }
    }
}
