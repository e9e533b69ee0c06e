package com.aldaza.interactionworks.ui;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.ui.data.QuestionType;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_edit_vote)
public class EditVoteQuestionListActivity extends CommonEditQuestionListActivity {
    /**
     * Every finish, including back, reports RESULT_OK with extraNeedUpdate true. The caller is
     * told to update even when nothing changed.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK, getIntent().putExtra("extraNeedUpdate", true));
        super.finish();
    }

    /**
     * The same list as EditSimpleVoteActivity, so keep the two in step.
     */
    @Override
    public void onCreateQuestionButtonClick() {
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

        AddQuestionDialog_.intent(this).questionTypes(questionTypes).startForResult(2004);
    }
}
