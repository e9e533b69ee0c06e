/*
 * Vote question-list editor on the shared question-list screen. It hides the row around
 * editButtonName unless showButtonEditArea is set, sets updateEditPage before finishing, and
 * offers the same eleven question types as the simple vote editor.
 */
package com.aldaza.interactionworks.ui;

import android.view.View;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.ui.data.QuestionType;
import com.aldaza.interactionworks.ui.base.UIConstant;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_edit_vote)
public class EditVoteQuestionListActivity extends CommonEditQuestionListActivity {
    /**
     * The button edit area is shown only when the vote was opened from a button.
     */
    @AfterViews
    void showButtonEditArea() {
        ((View) editButtonName.getParent()).setVisibility(showButtonEditArea ? View.VISIBLE : View.GONE);
    }

    @Override
    public void finish() {
        // Set here, so every exit that goes through finish carries the flag, even when nothing was
        // edited.
        updateEditPage = true;
        super.finish();
    }

    @Override
    public void onCreateQuestionButtonClick() {
        // The same eleven types, in the same order, as the simple vote editor.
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
}
