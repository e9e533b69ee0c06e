/*
 * Lets the user edit a survey's question list and the button that opens it, and keeps the server
 * in step. After views are bound, the element being edited is read from Caches, the row list is
 * put into Caches under CREATED_SWIPE_ITEMS, and questions are fetched only if an element was
 * cached. Adding or opening a question first sends the current order to the server, then starts an
 * editor whose result may reload the list; a swipe removal asks the server to delete that
 * question. updateEditPage records whether anything changed and is handed back to the caller in
 * finish().
 */
package com.aldaza.interactionworks.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Config;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.common.QuestionUtil;
import com.aldaza.interactionworks.model.ModelUtil;
import com.aldaza.interactionworks.model.proxy.UIElementProxy;
import com.aldaza.interactionworks.server.AppError;
import com.aldaza.interactionworks.server.Response;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.server.data.CommonQuestion;
import com.aldaza.interactionworks.server.response.QuestionListResponseData;
import com.aldaza.interactionworks.server.response.ResponseData;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.base.OnCreateNewQuestionListener;
import com.aldaza.interactionworks.ui.base.OnDragDropViewClickListener;
import com.aldaza.interactionworks.ui.base.OnSwipeItemRemoveListener;
import com.aldaza.interactionworks.ui.base.UIConstant;
import com.aldaza.interactionworks.ui.data.QuestionType;
import com.aldaza.interactionworks.ui.data.SwipeItemRowData;
import com.aldaza.interactionworks.ui.widget.AbstractDataProvider;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.ArrayUtils;

@EActivity
public class CommonEditQuestionListActivity extends BaseActivity implements OnCreateNewQuestionListener,
        OnDragDropViewClickListener,
        OnSwipeItemRemoveListener {

    @ViewById TextView editButtonName;
    @ViewById ImageView imgSample;

    /**
     * Extras from the launching intent; buttonText and buttonBackground are replaced when the
     * button editor returns a result.
     */
    @Extra String buttonText;
    @Extra String buttonBackground;
    @Extra boolean showButtonEditArea;
    /**
     * Set true when a delete succeeds, an editor reports a change, or the button style changes;
     * returned as EXTRA_NEED_UPDATE in finish().
     */
    public boolean updateEditPage;
    /**
     * Taken from Caches in initViews; every server call here and every editor launch reads its
     * survey id, so they need it to be non-null.
     */
    UIElementProxy elementProxy;

    DragSwipeFragment dragSwipeFragment;
    ArrayList<CommonQuestion> questionList = new ArrayList<>();
    /**
     * The same instance is put into Caches in initViews, which is why updateQuestionList clears
     * and refills it instead of assigning a new list.
     */
    ArrayList<SwipeItemRowData> questions = new ArrayList<>();

    @AfterViews
    void initViews() {
        setButtonName(buttonText);
        setSampleImg(buttonBackground);
        elementProxy = Caches.get(CacheKey.EDITING_ELEMENT);
        // The row list is cached before the fragment is built and launched.
        Caches.put(CacheKey.CREATED_SWIPE_ITEMS, questions);
        dragSwipeFragment = DragSwipeFragment_.builder().build();
        launchFragmentNoHistory(R.id.container, dragSwipeFragment);
        // With no cached element nothing is loaded and the list stays empty.
        if (elementProxy != null) {
            loadQuestionList();
        }
    }

    void loadQuestionList() {
        CommonUtil.showLoadingDialog(this);
        // The loading dialog shown above is hidden on both success and error; on success the rows
        // are rebuilt first.
        ServerApi.loadQuestionList(elementProxy.getSurveyId()).execute(
                new Response<QuestionListResponseData>
                        (QuestionListResponseData.class) {
                    @Override
                    public void onSucceed(QuestionListResponseData obj) {
                        updateQuestionList(obj.getQuestionList());
                        CommonUtil.hideLoadingDialog();
                    }

                    @Override
                    public void onError(AppError errorCode) {
                        super.onError(errorCode);
                        CommonUtil.hideLoadingDialog();
                    }
                });
    }


    /**
     * Refills both lists in place from the server data, in server order.
     */
    protected void updateQuestionList(ArrayList<CommonQuestion> newQuestionList) {
        questions.clear();
        questionList.clear();
        questionList.addAll(newQuestionList);
        for (CommonQuestion question : questionList) {
            // Rows are numbered from 1 by the size of the row list before each add, so three
            // questions get 1, 2 and 3.
            questions.add(new SwipeItemRowData(questions.size() + 1, QuestionUtil.getQuestionTitle(question.getTitle()), question));
        }
        // The fragment is told to refresh only after all rows exist.
        dragSwipeFragment.updateContent();
    }


    /**
     * EDIT_BUTTON is handled in onActivityResult to apply the new text and background.
     */
    @Click void editButtonName() {
        // The editor starts from the current text and background.
        ModifyButtonActivity_.intent(this)
                .buttonBg(buttonBackground)
                .buttonText(buttonText)
                .startForResult(UIConstant.EDIT_BUTTON);
    }

    @Override
    public void onCreateQuestionButtonClick() {
        ArrayList<QuestionType> questionTypes = new ArrayList<>();
        // Protected hook fills the types the add dialog offers.
        onCreateQuestionOptionList(questionTypes);
        // REQUEST_ADD_QUESTION comes back with the picked QuestionType under "extraNewQuestion".
        AddQuestionDialog_.intent(this)
                .questionTypes(questionTypes)
                .startForResult(UIConstant.REQUEST_ADD_QUESTION);
    }

    @Override
    public void onDragDropViewClick(AbstractDataProvider.Data itemData) {
        // Only rows that wrap a CommonQuestion open an editor; a row wrapping anything else is
        // ignored without a log, while other data types are logged.
        if (itemData instanceof SwipeItemRowData) {
            SwipeItemRowData rowData = (SwipeItemRowData) itemData;
            Object obj = rowData.getRawData();
            if (obj instanceof CommonQuestion) {
                onEditedQuestionClicked((CommonQuestion) obj);
            }
        } else {
            Log.e(Config.UI_LOGIC_TAG, " CommonEditActivity unhandled data : " + itemData);
        }
    }

    @Override
    public void onSwipeItemRemoved(int position) {
        // position indexes the shared questions list, and the cast assumes the row wraps a
        // CommonQuestion. Nothing is removed from the list here; only the server delete is
        // started.
        SwipeItemRowData itemRowData = questions.get(position);
        CommonQuestion question = (CommonQuestion) itemRowData.getRawData();
        deleteQuestion(question.getQuestionId());
    }

    private void deleteQuestion(String questionId) {
        // Only success is handled: updateEditPage is set and the list is not reloaded.
        ServerApi.deleteQuestion(elementProxy.getSurveyId(), questionId)
                .execute(new Response<ResponseData>(ResponseData.class) {
                    @Override
                    public void onSucceed(ResponseData obj) {
                        updateEditPage = true;
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every non-cancelled result is handled, and data is read before the switch, so such a
        // result must carry an Intent. "extraNewQuestion" is read for every request code but only
        // used for REQUEST_ADD_QUESTION.
        if (resultCode != RESULT_CANCELED) {
            QuestionType question = (QuestionType) data.getSerializableExtra(UIConstant.EXTRA_NEW_QUESTION);
            switch (requestCode) {
                case UIConstant.EDIT_BUTTON://修改button
                    buttonText = data.getStringExtra(UIConstant.BUTTON_TEXT);
                    buttonBackground = data.getStringExtra(UIConstant.BUTTON_BACKGROUND);
                    setButtonName(buttonText);
                    setSampleImg(buttonBackground);
                    // This writes the new text and background into the element and commits it.
                    onButtonStyleChanged(buttonText, buttonBackground);
                    break;
                case UIConstant.REQUEST_ADD_QUESTION: {
                    Log.d("add new question " + question);
                    onNewQuestionSelected(question);
                }
                // The break sits after the block, so REQUEST_ADD_QUESTION does not fall into
                // REQUEST_EDIT_QUESTION.
                break;
                case UIConstant.REQUEST_EDIT_QUESTION: {
                    // A missing extra counts as no change, so the list reloads only when the
                    // editor says so.
                    boolean updateQuestionList = data.getBooleanExtra(UIConstant.EXTRA_NEED_UPDATE, false);
                    onQuestionEditFinished(updateQuestionList);
                    break;
                }
            }
        }
    }

    protected void onNewQuestionSelected(QuestionType questionType) {
        // The order is sent before the editor opens, so any reordering done so far reaches the
        // server.
        commitSortList();
        // Each type maps to one of three editors, each given a blank question; a type not listed
        // opens nothing but the order has still been sent.
        switch (questionType) {
            case singleChoice:
            case multiChoice: {
                createChoiceQuestionToEdit(questionType);
                break;
            }
            case imageTextSingleChoice:
            case imageTextMultiChoice: {
                createImageChoiceQuestionToEdit(questionType);
                break;
            }
            case singleCompletion:
            case multiCompletion:
            case name:
            case mobile:
            case email:
            case address:
            case date:
            case time:
            case rate:
            case education:
            case workExperience:
            case readme:
            case workExpectation:
            case skills: {
                createCompletionQuestionToEdit(questionType);
                break;
            }
        }
    }

    /**
     * Opens the editor for the question's type with the existing question and survey id; all three
     * editors report back under REQUEST_EDIT_QUESTION, which goes to onQuestionEditFinished.
     */
    protected void onEditedQuestionClicked(CommonQuestion detailData) {
        commitSortList();
        switch (detailData.getType()) {
            case singleChoice:
            case multiChoice: {
                EditChoiceActivity_.intent(this)
                        .surveyId(elementProxy.getSurveyId())
                        .questionData(detailData)
                        .startForResult(UIConstant.REQUEST_EDIT_QUESTION);
                break;
            }
            case imageTextSingleChoice:
            case imageTextMultiChoice: {
                EditPicTextChoiceActivity_.intent(this)
                        .surveyId(elementProxy.getSurveyId())
                        .questionData(detailData)
                        .startForResult(UIConstant.REQUEST_EDIT_QUESTION);
                break;
            }
            case singleCompletion:
            case multiCompletion:
            case name:
            case mobile:
            case email:
            case address:
            case date:
            case time:
            case rate:
            case education:
            case workExperience:
            case readme:
            case workExpectation:
            case skills: {
                EditCompletionActivity_.intent(this)
                        .surveyId(elementProxy.getSurveyId())
                        .questionData(detailData)
                        .startForResult(UIConstant.REQUEST_EDIT_QUESTION);
                break;
            }
        }
    }

    protected void onQuestionEditFinished(boolean update) {
        // updateEditPage is only ever set to true here, never cleared, so an earlier change is
        // kept.
        if (update) {
            updateEditPage = update;
            loadQuestionList();
        }
    }

    /**
     * Appends, in display order, eight profile field types and then three generic types; image
     * choice types and other completion types are handled in onNewQuestionSelected but not offered
     * here.
     */
    protected void onCreateQuestionOptionList(ArrayList<QuestionType> questionTypes) {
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
    }


    /**
     * Each of these three methods opens its editor with a fresh question from
     * QuestionUtil.makeQuestion and expects the result under REQUEST_EDIT_QUESTION.
     */
    protected void createCompletionQuestionToEdit(QuestionType type) {
        EditCompletionActivity_
                .intent(this)
                .surveyId(elementProxy.getSurveyId())
                .questionData(QuestionUtil.makeQuestion(type))
                .startForResult(UIConstant.REQUEST_EDIT_QUESTION);
    }

    protected void createChoiceQuestionToEdit(QuestionType type) {
        EditChoiceActivity_
                .intent(this)
                .surveyId(elementProxy.getSurveyId())
                .questionData(QuestionUtil.makeQuestion(type))
                .startForResult(UIConstant.REQUEST_EDIT_QUESTION);
    }

    protected void createImageChoiceQuestionToEdit(QuestionType type) {
        EditPicTextChoiceActivity_
                .intent(this)
                .surveyId(elementProxy.getSurveyId())
                .questionData(QuestionUtil.makeQuestion(type))
                .startForResult(UIConstant.REQUEST_EDIT_QUESTION);
    }


    /**
     * Empty hook called by finish() before commitQuestionData.
     */
    protected void collectQuestionData() {
    }

    /**
     * Sends the current order; finish() also calls it.
     */
    public void commitQuestionData() {
        commitSortList();
    }

    /**
     * 修改按钮信息
     */
    protected void onButtonStyleChanged(String text, String buttonBg) {
        // Text and image are always updated; colours only when the image is a known one.
        elementProxy.setText(text);
        elementProxy.setImgUrl(buttonBg);
        // indexOf returns -1 when buttonBg is not in sButtonBgImages (e.g. the page's own image),
        // and the colours are then left as they are.
        int index = ArrayUtils.indexOf(UIConstant.sButtonBgImages, buttonBg);
        if (index >= 0) {
            // sButtonBgColors is read at the same index as sButtonBgImages, and both the normal
            // and the selected colour get that value.
            elementProxy.setBackgroundColor(UIConstant.sButtonBgColors[index]);
            elementProxy.setBackgroundSelectColor(UIConstant.sButtonBgColors[index]);
        }
        // commitChange comes after all setters so every field is applied together.
        elementProxy.commitChange();
        updateEditPage = true;
    }

    protected void setButtonName(String name) {
        // The null check covers calls made when the view is not bound.
        if (editButtonName != null) {
            editButtonName.setText(name);
        }
    }

    protected void setSampleImg(String bgTag) {
        // An empty tag leaves the view as it is; an image URL is loaded into it, a colour string
        // becomes a ColorDrawable background, and any other text changes nothing.
        if (imgSample != null && !TextUtils.isEmpty(bgTag)) {
            if (CommonUtil.isImageUrl(bgTag) && imgSample != null) {
                CommonUtil.loadLinksPic(bgTag, imgSample, 0);
            } else if (CommonUtil.isColorText(bgTag)) {
                imgSample.setBackgroundDrawable(new ColorDrawable(ModelUtil.convertStringToColor(bgTag)));
            }
        }
    }

    /**
     * Collects ids in the row list's current order, skipping null rows and rows that do not wrap a
     * CommonQuestion; this order is what commitSortList sends.
     */
    protected ArrayList<String> getIdList() {
        ArrayList<String> ids = new ArrayList<>();
        for (SwipeItemRowData data : questions) {
            if (data != null && data.getRawData() instanceof CommonQuestion) {
                CommonQuestion questionData = (CommonQuestion) data.getRawData();
                ids.add(questionData.getQuestionId());
            }
        }
        return ids;
    }

    /**
     * Sends the current question order to the server via the sortQuestion API.
     */
    private void commitSortList() {
        ArrayList<String> ids = getIdList();
        // An empty list sends nothing; the success callback is empty, so nothing waits on the
        // request.
        if (ids.size() != 0) {
            ServerApi.sortQuestion(elementProxy.getSurveyId(), ids)
                    .execute(new Response<ResponseData>(ResponseData.class) {
                        @Override
                        public void onSucceed(ResponseData obj) {

                        }
                    });
        }
    }

    @Override
    public void finish() {
        // Data is collected and the order sent before the result is set.
        collectQuestionData();
        commitQuestionData();
        // The result reuses the launching Intent with EXTRA_NEED_UPDATE set to updateEditPage,
        // which is false when nothing changed.
        setResult(RESULT_OK, getIntent().putExtra(UIConstant.EXTRA_NEED_UPDATE, updateEditPage));
        super.finish();
    }

}
