/*
 * Editor for a registration button on a simple page, built on the shared question-list screen: it
 * sets which question types may be added and applies edits to the button's label and background
 * color.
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
 * 编辑简报页面的报名按钮
 */

@EActivity(R.layout.activity_edit_simple_registration)
public class EditSimpleRegistrationActivity extends CommonEditQuestionListActivity {

	@Override
	public void onCreateQuestionButtonClick() {
		// The same eleven types, in the same order, as the registration editor.
		ArrayList<QuestionType> questionTypes = new ArrayList<>();
		questionTypes.add(QuestionType.name);
		questionTypes.add(QuestionType.mobile);
		questionTypes.add(QuestionType.email);
		questionTypes.add(QuestionType.address);
		questionTypes.add(QuestionType.date);
		questionTypes.add(QuestionType.time);
		questionTypes.add(QuestionType.singleChoice);
		questionTypes.add(QuestionType.multiChoice);
		questionTypes.add(QuestionType.singleCompletion);
		questionTypes.add(QuestionType.multiCompletion);
		questionTypes.add(QuestionType.rate);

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
        // Edits are applied only when the edited element is a WEB_VIEW element; otherwise the
        // result is ignored and updateEditPage is left as it was.
        if (ModelTags.WEB_VIEW.equals(elementProxy.getElementType())) {        //编辑报名按钮
            // Only a non-empty value starting with # is taken as a color, so "#FF8800" is set and
            // "red" is skipped.
            if (!TextUtils.isEmpty(buttonBg) && buttonBg.startsWith("#")) {
                elementProxy.setBackgroundColor(buttonBg);
            }
            // An empty label keeps the current button text.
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
