/*
 * Resume-form editor built on the shared question-list screen. The first question in a loaded list
 * is held apart as the job question: updateQuestionList takes it out of the editable rows, and
 * getIdList puts its id back in front. The button editor here changes only the background. The new
 * color is written into the click-event parameters of each element on the cached editing page that
 * has such parameters, and the changes are then committed once.
 */
package com.aldaza.interactionworks.ui;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.QuestionUtil;
import com.aldaza.interactionworks.model.ModelTags;
import com.aldaza.interactionworks.model.data.UIElement;
import com.aldaza.interactionworks.model.data.UIEvent;
import com.aldaza.interactionworks.model.proxy.UIElementProxy;
import com.aldaza.interactionworks.model.proxy.UIJobInfoEventProxy;
import com.aldaza.interactionworks.model.proxy.UIPageProxy;
import com.aldaza.interactionworks.server.data.CommonQuestion;
import com.aldaza.interactionworks.ui.data.QuestionType;
import com.aldaza.interactionworks.ui.data.SwipeItemRowData;
import com.aldaza.interactionworks.ui.base.UIConstant;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_edit_resume)
public class EditResumeFormatActivity extends CommonEditQuestionListActivity {

    /**
     * Kept out of the editable rows; null until updateQuestionList receives a non-empty list.
     */
    private CommonQuestion jobQuestion;

    /**
     * 编辑按钮
     */
    @Override
    @Click
    void editButtonName() {
        //修改按钮背景色，标题不可编辑
        ModifyRectButtonActivity_.intent(this).buttonBg(buttonBackground).
                editLabelText(false).
                startForResult(UIConstant.EDIT_BUTTON);
    }

    @Override
    protected void onButtonStyleChanged(String buttonLabel, String buttonBg) {
        // Without a cached editing page the color change is dropped; with one, all element changes
        // are collected first and then committed together.
        UIPageProxy pageProxy = Caches.get(CacheKey.EDITING_PAGE);
        if (pageProxy != null) {
            changeButtonColor(buttonBg, pageProxy);
            pageProxy.commitChange();
        }

    }

    @Override
    protected ArrayList<String> getIdList() {
        // Example: with editable ids [a, b] and job question j, the result is [j, a, b]; with no
        // job question it is just [a, b].
        ArrayList<String> preIdList = super.getIdList();
        if (jobQuestion != null) {
            preIdList.add(0, jobQuestion.getQuestionId());
        }
        return preIdList;
    }

    @Override
    protected void updateQuestionList(ArrayList<CommonQuestion> newQuestionList) {
        // Both lists are rebuilt from scratch, so rows from an earlier load do not remain.
        questions.clear();
        questionList.clear();

        // remove(0) alters the list the caller passed in; an empty list leaves the job question
        // from an earlier load in place.
        if (newQuestionList.size() >= 1) {
            jobQuestion = newQuestionList.remove(0);
        }
        questionList.addAll(newQuestionList);
        for (CommonQuestion question : questionList) {
            // Rows are numbered from 1 in list order, with the job question already removed.
            questions.add(new SwipeItemRowData(questions.size() + 1, QuestionUtil.getQuestionTitle(question.getTitle()), question));
        }

        dragSwipeFragment.updateContent();
    }

    /**
     * 更改按钮颜色
     */
    private void changeButtonColor(String buttonColor, UIPageProxy pageProxy) {
        if (null != pageProxy) {
            ArrayList<UIElement> pageElements = pageProxy.getPageElements();
            for (UIElement element : pageElements) {
                UIElementProxy elementProxy = new UIElementProxy(element, pageProxy);
                UIEvent uiEvent = elementProxy.getClickEvent();
                // Only elements whose click event carries parameters get the new color; all other
                // elements are left as they are.
                if (null != uiEvent && uiEvent.hasParams()) {
                    UIJobInfoEventProxy jobInfoEventProxy = new UIJobInfoEventProxy(uiEvent);
                    jobInfoEventProxy.setButtonColor(buttonColor);
                    // The updated parameters are written back to the element, and its change
                    // content is queued on the page for the commitChange in onButtonStyleChanged.
                    elementProxy.setElementEventParam(ModelTags.ESEventType.click, jobInfoEventProxy.getEventParams());
                    pageProxy.addChangedElement(elementProxy.getChangeContent(true));
                }
            }
        }
    }

    @Override
    public void onCreateQuestionButtonClick() {
        // Eleven types are offered, with the resume sections (education, work experience, self
        // description, expectation, skills) placed between the contact fields and the choice
        // questions.
        ArrayList<QuestionType> questionTypes = new ArrayList<>();
        questionTypes.add(QuestionType.name);
        questionTypes.add(QuestionType.mobile);
        questionTypes.add(QuestionType.email);
        questionTypes.add(QuestionType.education);
        questionTypes.add(QuestionType.workExperience);
        questionTypes.add(QuestionType.readme);
        questionTypes.add(QuestionType.workExpectation);
        questionTypes.add(QuestionType.skills);
        questionTypes.add(QuestionType.singleChoice);
        questionTypes.add(QuestionType.multiChoice);
        questionTypes.add(QuestionType.singleCompletion);

        AddQuestionDialog_.intent(this).questionTypes(questionTypes).startForResult(UIConstant.REQUEST_ADD_QUESTION);
    }
}
