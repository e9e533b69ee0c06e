/*
 * Edits the recruitment jobs of the cached editing page and writes them back to the survey's job
 * question on the server and to the page. On start, jobs are read from the click-event parameters
 * of the page's element groups. The survey's first question is kept as the job question when it is
 * a single or multiple choice one. The job list screen returns a list that replaces jobs. With a
 * job question, finish sends the changes; only after the server accepts them are option ids copied
 * onto jobs, each job applied to its group, the page committed and the activity closed.
 */
package com.aldaza.interactionworks.ui;

import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.model.ModelTags;
import com.aldaza.interactionworks.model.data.UIElement;
import com.aldaza.interactionworks.model.data.UIEvent;
import com.aldaza.interactionworks.model.data.UIJobParams;
import com.aldaza.interactionworks.model.proxy.UIElementProxy;
import com.aldaza.interactionworks.model.proxy.UIJobInfoEventProxy;
import com.aldaza.interactionworks.model.proxy.UIPageProxy;
import com.aldaza.interactionworks.server.AppError;
import com.aldaza.interactionworks.server.Response;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.server.data.CommonQuestion;
import com.aldaza.interactionworks.server.data.OptionItem;
import com.aldaza.interactionworks.server.proxy.QuestionDataProxy;
import com.aldaza.interactionworks.server.response.QuestionListResponseData;
import com.aldaza.interactionworks.server.response.UpdateQuestionResponseData;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.data.QuestionType;
import com.aldaza.interactionworks.ui.base.UIConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_edit_recruit)
public class EditRecruitActivity extends BaseActivity {

    @Extra
    String surveyId;

    CommonQuestion jobQuestion;
    QuestionDataProxy questionDataProxy;
    ArrayList<UIJobParams> jobs = new ArrayList<>();

    @ViewById
    TextView recruitJobItem;

    @ViewById
    TextView resumeFormatItem;

    @AfterViews
    void setupViews() {
        // Jobs already on the cached page are read first, so the list editor can open with them
        // before the question list request returns.
        UIPageProxy pageProxy = Caches.get(CacheKey.EDITING_PAGE);
        if (pageProxy != null) {
            fetchJobInfo(pageProxy);
        }
        loadJobOptions();
    }

    @Click(R.id.recruitJobItem)
    void recruitJobItem() {
        // The current jobs are passed in; the edited list comes back in onEditJobListResult.
        EditRecruitJobActivity_.intent(this).jobParamList(jobs).startForResult(UIConstant.REQUEST_EDIT_JOB_LIST);
    }

    @Click(R.id.resumeFormatItem)
    void resumeFormatItem() {
        UIPageProxy pageProxy = Caches.get(CacheKey.EDITING_PAGE);
        // The preview button uses the color from the cached page's first click event with
        // parameters, or null when none is found.
        EditResumeFormatActivity_.intent(this)
                .buttonText(getString(R.string.send_a_resume))
                .buttonBackground(getButtonColor(pageProxy))
                .start();

    }

    /**
     * The returned list replaces jobs entirely.
     */
    @OnActivityResult(UIConstant.REQUEST_EDIT_JOB_LIST)
    void onEditJobListResult(@OnActivityResult.Extra(UIConstant.EXTRA_RECRUIT_JOB_LIST) ArrayList<UIJobParams> jobList) {
        jobs = jobList;
    }

    @Override
    public void finish() {
        for (UIJobParams job : jobs) {
            Log.d("zyc", job.toString() + " \n");
        }
        // Without a loaded job question there is nothing to send and the activity closes at once;
        // otherwise closing waits for the update request.
        if (jobQuestion != null) {
            commitJobQuestionModifies();
        } else {
            super.finish();
        }
    }

    private void loadJobOptions() {
        ServerApi.loadQuestionList(surveyId).execute(new Response<QuestionListResponseData>(QuestionListResponseData.class) {
            @Override
            public void onSucceed(QuestionListResponseData obj) {
                // Only the first question is checked. If it is not a choice question, jobQuestion
                // stays null and finish closes without sending anything.
                if (obj.getQuestionList() != null && obj.getQuestionList().size() > 0) {
                    CommonQuestion commonQuestion = obj.getQuestionList().get(0);
                    if (commonQuestion.getType() == QuestionType.multiChoice
                            || commonQuestion.getType() == QuestionType.singleChoice) {
                        EditRecruitActivity.this.jobQuestion = commonQuestion;
                        EditRecruitActivity.this.questionDataProxy = new QuestionDataProxy(EditRecruitActivity.this.jobQuestion);
                    }
                }
            }
        });
    }

    /**
     * Calls Activity.finish past this class's override, which would otherwise start the commit
     * again. Inside the anonymous Response class, a plain super.finish() would not reach the
     * activity.
     */
    private void superFinish() {
        super.finish();
    }

    public void commitQuestionData() {
        // A null change set means nothing changed, so the activity closes without a request.
        if (questionDataProxy.getChangedJson() == null) {
            super.finish();
        } else {
            ServerApi.updateQuestion(surveyId, questionDataProxy.getChangedJson()).execute(new Response<UpdateQuestionResponseData>(UpdateQuestionResponseData.class) {
                @Override
                public void onSucceed(UpdateQuestionResponseData obj) {
                    // Option ids are collected in server order, so the id at index i is paired
                    // with the job at jobs index i.
                    List<OptionItem> options = obj.getQuestion().getOptions();
                    List<String> ids = new ArrayList<String>();
                    for (int i = 0; i < options.size(); i++) {
                        ids.add(options.get(i).getId());
                    }
                    commitModifiedModelPage(ids);
                    // The result is set to RESULT_OK with EXTRA_NEED_UPDATE as true. If the
                    // request fails, onSucceed never runs and the activity stays open.
                    setResult(RESULT_OK, getIntent().putExtra(UIConstant.EXTRA_NEED_UPDATE, true));
                    superFinish();
                }

                @Override
                public void onError(AppError errorCode) {
                    super.onError(errorCode);
                }
            });
        }
    }

    private void commitJobQuestionModifies() {
        // The jobs are folded into the proxy's changed JSON before commitQuestionData checks it.
        questionDataProxy.collectJobOptionsModifications(jobs);
        commitQuestionData();
    }

    private boolean commitModifiedModelPage(List<String> optionIds) {
        boolean committed = false;
        UIPageProxy pageProxy = Caches.get(CacheKey.EDITING_PAGE);
        if (pageProxy != null && jobs != null) {
            HashMap<Integer, ArrayList<UIElement>> groupElementMap = pageProxy.getAllGroupElement();
            int jobParamCount = jobs.size();

            // Each group id g is paired with jobs index g - 1. With 2 jobs, group 1 gets jobs[0],
            // group 2 gets jobs[1], and every later group up to MAX_GROUP_ID is hidden.
            for (int groupIdx = ModelTags.MIN_GROUP_ID; groupIdx <= ModelTags.MAX_GROUP_ID; groupIdx++) {
                ArrayList<UIElement> groupElement = groupElementMap.get(groupIdx);
                if (groupIdx - 1 >= jobParamCount) {
                    hideGroupElements(groupElement, pageProxy);
                } else {
                    UIJobParams jobParam = jobs.get(groupIdx - 1);
                    // A job keeps its old option id when the server returned fewer options than
                    // there are jobs.
                    if (groupIdx - 1 < optionIds.size()) {
                        jobParam.setOptionId(optionIds.get(groupIdx - 1));
                    }
                    updateGroupElement(groupElement, pageProxy, jobParam);
                }
            }
            // All hidden and updated elements are first queued with addChangedElement and then
            // committed together.
            pageProxy.commitChange();
            committed = true;
        }
        return committed;
    }

    private void hideGroupElements(ArrayList<UIElement> groupElement, UIPageProxy pageProxy) {
        // A missing or empty group is skipped.
        if (groupElement != null && groupElement.size() > 0) {
            for (UIElement element : groupElement) {
                UIElementProxy elementProxy = new UIElementProxy(element, pageProxy);
                elementProxy.setHideStatus(true);
                elementProxy.setWebIgnore(true);
                // Hidden buttons get fresh parameters that keep only the first job's button color,
                // and their text is cleared.
                if (elementProxy.hasClickEventParams()) {
                    UIJobParams params = new UIJobParams();
                    if (jobs.size() > 0) {
                        params.setButtonColor(jobs.get(0).getButtonColor());
                    }
                    elementProxy.setElementEventParam(ModelTags.ESEventType.click, params);
                    elementProxy.setText("");
                }
                pageProxy.addChangedElement(elementProxy.getChangeContent(true));
            }
        }
    }

    private void updateGroupElement(ArrayList<UIElement> groupElement, UIPageProxy pageProxy, UIJobParams jobParams) {
        for (UIElement element : groupElement) {
            UIElementProxy elementProxy = new UIElementProxy(element, pageProxy);
            if (elementProxy.hasClickEventParams()) {
                elementProxy.setElementEventParam(ModelTags.ESEventType.click, jobParams);
                elementProxy.setText(jobParams.getTitle());
            }
            // Every element of a group that has a job is made visible again. Only elements with a
            // click event also get the job's parameters and title.
            elementProxy.setHideStatus(false);
            elementProxy.setWebIgnore(false);
            pageProxy.addChangedElement(elementProxy.getChangeContent(true));
        }
    }

    private String getButtonColor(UIPageProxy uiPageProxy) {
        if (uiPageProxy != null) {
            ArrayList<UIElement> elements = uiPageProxy.getPageElements();
            for (UIElement element : elements) {
                UIElementProxy elementProxy = new UIElementProxy(element, uiPageProxy);
                UIEvent uiEvent = elementProxy.getClickEvent();
                // The first element whose click event has parameters decides the color; later
                // elements are not checked.
                if (uiEvent != null && uiEvent.hasParams()) {
                    UIJobInfoEventProxy jobInfoEventProxy = new UIJobInfoEventProxy(uiEvent);
                    return jobInfoEventProxy.getButtonColor();
                }
            }
        }
        return null;
    }

    private void fetchJobInfo(UIPageProxy uiPageProxy) {
        ArrayList<Object> jobParamsList = uiPageProxy.getAllGroupElementClickEventParams(true);
        // The current jobs are kept when the page yields no parameter list, and entries that are
        // not UIJobParams are dropped.
        if (jobParamsList != null) {
            jobs.clear();
            for (Object object : jobParamsList) {
                if (object instanceof UIJobParams) {
                    jobs.add((UIJobParams) object);
                }
            }
        }
    }
}
