/*
 * Registration-form editor that reuses the shared question-list screen and only supplies the
 * question types that may be added.
 */
package com.aldaza.interactionworks.ui;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.ui.data.QuestionType;
import com.aldaza.interactionworks.ui.base.UIConstant;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_edit_registration)
public class EditRegistrationActivity extends CommonEditQuestionListActivity {

	@Override
	public void onCreateQuestionButtonClick() {
		// Eleven types are offered: contact, address, date and time fields, then choice,
		// completion and rate questions, in the order passed to the dialog.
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
}
