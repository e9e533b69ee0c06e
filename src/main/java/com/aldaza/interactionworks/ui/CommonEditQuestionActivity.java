/*
 * Edits one survey question's title text, title picture, skip flag and maximum number, then saves
 * only what changed. The question comes from the questionData extra or, failing that, from the
 * server by surveyId and questionId. setupData then builds a QuestionDataProxy before filling the
 * views. Picking a title picture starts an upload at once. On save, the screen waits through a
 * polling Handler until uploads finish, copies changed fields into the proxy, sends them, and
 * returns RESULT_OK with a flag saying whether an update was sent.
 */
package com.aldaza.interactionworks.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Config;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.common.PicUploader;
import com.aldaza.interactionworks.common.QuestionUtil;
import com.aldaza.interactionworks.server.Response;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.server.data.CommonQuestion;
import com.aldaza.interactionworks.server.proxy.QuestionDataProxy;
import com.aldaza.interactionworks.server.response.QuestionDetailResponseData;
import com.aldaza.interactionworks.server.response.ResponseData;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.base.OnChoiceSelectListener;
import com.aldaza.interactionworks.ui.base.OnCreateNewQuestionListener;
import com.aldaza.interactionworks.ui.base.OnSwipeItemRemoveListener;
import com.aldaza.interactionworks.ui.data.BasePicItem;
import com.aldaza.interactionworks.ui.data.PicTextItem;
import com.aldaza.interactionworks.ui.base.UIConstant;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class CommonEditQuestionActivity extends BaseActivity implements OnChoiceSelectListener
        , OnCreateNewQuestionListener, OnSwipeItemRemoveListener {

    public static final int DELAY_MILLIS = 6000;
    public static final int CHECK_UPLOAD_FINISH_MSG = 100;

    /**
     * Copied from the loaded question in setupViews; maxNumber can later change through
     * onChoiceSelected, while minNumber is only sent back as it was loaded.
     */
    int minNumber;
    int maxNumber;

    /**
     * Milliseconds already spent waiting for uploads; it is only ever added to, so later saves on
     * the same screen share the budget already used.
     */
    protected long totalDelayTime = 0;

    @Extra
    CommonQuestion questionData;

    @Extra
    String questionId;

    @Extra
    String surveyId;

    QuestionDataProxy questionDataProxy;
    OptionPicUploader optionPicUploader = new OptionPicUploader();

    @ViewById
    EditText titleEditBox;

    @ViewById
    TextView maxNumberText;

    @ViewById
    TextView maxNumberLabel;

    @ViewById
    View maxNumberContainer;

    @ViewById
    ImageView photoIcon;

    @ViewById
    SwitchCompat couldSkipQuestion;

    @ViewById
    ImageView questionPicThumbnail;

    @ViewById
    View questionPicDeleteButton;

    @ViewById
    ViewGroup questionPicContainer;

    PicTextItem commonPicTitle;

    @AfterViews
    void loadQuestion() {
        // An extra holding the full question takes precedence, and its id replaces any questionId
        // extra.
        if (questionData != null) {
            questionId = questionData.getQuestionId();
            setupData(questionData);
        } else if (!TextUtils.isEmpty(questionId)) {
            ServerApi.getQuestion(surveyId, questionId)
                    .execute(new Response<QuestionDetailResponseData>(QuestionDetailResponseData.class) {
                        @Override
                        public void onSucceed(QuestionDetailResponseData obj) {
                            questionData  = obj.getDetailData();
                            // Questions fetched without their own id take the id this screen was
                            // opened with.
                            if (questionData.getQuestionId() == null) {
                                questionData.setQuestionId(questionId);
                            }
                            setupData(questionData);
                        }
                    });
        } else {
            Log.e(Config.HTTP_REQUEST_TAG, "no data to display");
        }
    }

    protected void setupViews(CommonQuestion questionData) {
        minNumber = questionData.getMinNumber();
        maxNumber = questionData.getMaxNumber();
        maxNumberText.setText(String.valueOf(maxNumber));

        commonPicTitle = new PicTextItem(QuestionUtil.getQuestionTitle(questionData.getTitle())
                , QuestionUtil.getQuestionTitlePic(questionData.getTitle()));
        titleEditBox.setText("");
        titleEditBox.append(commonPicTitle.getText());
        couldSkipQuestion.setChecked(questionData.getSkip());

        // The thumbnail is shown only when the title carries a picture path; with an empty path
        // the container is left as the layout set it.
        setupQuestionPic(commonPicTitle.getPicPath());
    }

    private void setupData(CommonQuestion cq) {
        // The proxy must exist before the views are filled, since every later save goes through
        // it.
        initDataProxy(cq);
        setupViews(cq);
    }

    private void setupQuestionPic(String picPath) {
        if (!TextUtils.isEmpty(picPath)) {
            questionPicContainer.setVisibility(View.VISIBLE);
            CommonUtil.loadLinksPic(picPath, questionPicThumbnail, R.drawable.wenjuan);
        }
    }

    private void initDataProxy(CommonQuestion cq) {
        questionDataProxy = new QuestionDataProxy(cq);
    }

    @Click
    void photoIcon() {
        takePhoto();
    }


    @Click
    void questionPicDeleteButton() {
        commonPicTitle.setPicPath(null);
        questionPicThumbnail.setImageDrawable(null);
        questionPicContainer.setVisibility(View.GONE);
    }

    @Override
    public void onChoiceSelected(String choiceText) {
        try {
            // Text that is not an integer leaves maxNumber and its label unchanged.
            maxNumber = Integer.parseInt(choiceText);
            maxNumberText.setText(String.valueOf(maxNumber));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateQuestionButtonClick() {

    }

    @Override
    public void onSwipeItemRemoved(int position) {

    }

    /**
     * Each field is pushed into the proxy only when it differs from the loaded question or the
     * proxy reports fake data, in which case all of them plus the type are pushed. Title text and
     * picture path are merged into one title string before comparing.
     */
    protected void collectQuestionData() {
        String currImageTitle = QuestionUtil.makeQuestionTitle(titleEditBox.getText().toString().trim()
                , commonPicTitle.getPicPath());
        if (!TextUtils.equals(currImageTitle, questionData.getTitle())
                || questionDataProxy.isFakeData()) {
            questionDataProxy.updateTitle(currImageTitle);
        }

        if (questionDataProxy.isFakeData()) {
            questionDataProxy.updateType(questionData.getType());
        }

        if (couldSkipQuestion.isChecked() != questionData.getSkip()
                || questionDataProxy.isFakeData()) {
            questionDataProxy.updateSkipStatus(couldSkipQuestion.isChecked());
        }

        // A loaded maximum below zero stops max and min from being sent unless the proxy reports
        // fake data; when they are sent, both go together.
        if ((questionData.getMaxNumber() >= 0 && questionData.getMaxNumber() != maxNumber)
                || questionDataProxy.isFakeData()){
            questionDataProxy.setQuestionMaxNumber(maxNumber);
            questionDataProxy.setQuestionMinNumber(minNumber);
        }
    }

    /**
     * Returns false here, so onActionButtonClick only shows the options toast unless a subclass
     * overrides this.
     */
    protected boolean isOptionsValid () {
        return false;
    }

    @Override
    protected void onActionButtonClick() {
        CommonUtil.hideKeyboard(this);



        if (!isOptionsValid()) {
            CommonUtil.toast(R.string.question_should_have_options);
        } else {
            String title = titleEditBox.getText().toString().trim();
            if (TextUtils.isEmpty(title)) {
                CommonUtil.toast(R.string.title_is_empty);
            } else {
                CommonUtil.showLoadingDialog(this, getString(R.string.upload_data_now));
                // With no upload pending the save runs at once; otherwise the Handler polls until
                // uploads end or the time budget runs out.
                if (optionPicUploader.isUploadFinished()) {
                    commitChangesAndFinishCurrScreen();
                } else {
                    checkHandler.sendEmptyMessage(CHECK_UPLOAD_FINISH_MSG);
                }
            }
        }
    }

    /**
     * The update request is sent without waiting for its reply; the screen finishes right away,
     * and needUpdate tells the caller whether a request was made.
     */
    private void commitChangesAndFinishCurrScreen() {
        boolean needUpdate = false;
        collectQuestionData();
        if (questionDataProxy.isDataChanged()) {
            commitQuestionData();
            needUpdate = true;
        }
        CommonUtil.hideLoadingDialog();
        Intent intent = getIntent();
        setResult(RESULT_OK, intent.putExtra(UIConstant.EXTRA_NEED_UPDATE, needUpdate) );
        finish();
    }

    public void commitQuestionData() {
        ServerApi.updateQuestion(surveyId, questionDataProxy.getChangedJson())
                .execute(new Response<ResponseData>(ResponseData.class) {
                    @Override
                    public void onSucceed(ResponseData obj) {

                    }
                });
    }

    protected void takePhoto () {
        CameraPhotoChoiceDialog choiceDialog = new CameraPhotoChoiceDialog(this);
        choiceDialog.setOnChoiceSelectListener(selectListener);
        choiceDialog.show();
    }

    private OnChoiceSelectListener selectListener = new OnChoiceSelectListener() {
        @Override
        public void onChoiceSelected(String choiceText) {
            // The chosen text is compared with the take_picture label, and any other choice opens
            // the gallery. Both paths ask for 800×800 and use REQUEST_TAKE_PHOTO_WITH_CROP and
            // REQUEST_PIC_SELECT, which onActivityResult treats alike.
            if(choiceText.equals(getString(R.string.take_picture))){
                PicTakenActivity_.intent(CommonEditQuestionActivity.this)
                        .requireWidth(800)
                        .requireHeight(800)
                        .startForResult(UIConstant.REQUEST_TAKE_PHOTO_WITH_CROP);
            } else {
                PicSelectActivity_.intent(CommonEditQuestionActivity.this)
                        .uploadPic(false)
                        .requireWidth(800)
                        .requireHeight(800)
                        .showRecommendPic(false)
                        .startForResult(UIConstant.REQUEST_PIC_SELECT);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String picPath;
        if (data != null) {
            picPath = data.getStringExtra(UIConstant.EXTRA_SELECT_PIC);
        } else {
            picPath = null;
        }
        // A cancelled result, a missing Intent or an empty path all leave the title picture
        // unchanged.
        if(RESULT_OK == resultCode && !TextUtils.isEmpty(picPath)){
            switch (requestCode){
                case UIConstant.REQUEST_PIC_SELECT:
                    onChooseQuestionTitlePic(picPath);
                    break;
                case UIConstant.REQUEST_TAKE_PHOTO_WITH_CROP:
                        onChooseQuestionTitlePic(picPath);
                    break;
            }
        }
    }

    /**
     * The thumbnail loads from the returned string, while the stored path and the upload key use
     * only its Uri path part; the upload's completion compares against that same path before
     * putting the URL in the title.
     */
    private void onChooseQuestionTitlePic(String picPath) {
        setupQuestionPic(picPath);
        commonPicTitle.setPicPath(Uri.parse(picPath).getPath());
        optionPicUploader.uploadQuestionTitlePic(commonPicTitle, commonPicTitle.getPicPath());
    }

    /**
     * Holds pending uploads keyed by local path. An entry leaves its map when its upload succeeds
     * or fails; a failure is shown, so a later save does not wait for it. Uploading the same path
     * twice shares one entry, and the first completion clears it.
     */
    class OptionPicUploader {

        HashMap<String, PicTextItem> thumbnailUploadList = new HashMap<>();
        HashMap<String, PicTextItem> originPicUploadList = new HashMap<>();

        public void uploadThumbnailPic(final BasePicItem optionPic, final String picPath) {
            // The map entry marks this path as pending for isUploadFinished until one of the
            // callbacks removes it.
            thumbnailUploadList.put(picPath, optionPic);
            PicUploader.uploadOptionImage(Caches.getString(CacheKey.EDITING_PROJECT_ID)
                    , Long.toString(System.currentTimeMillis()), picPath
                    , new PicUploader.OnUploadCompleteListener() {
                        @Override
                        public void onCompleted(String picUrl) {
                            thumbnailUploadList.remove(picPath);
                            optionPic.setThumbnailPath(picUrl);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            thumbnailUploadList.remove(picPath);
                            CommonUtil.toast(errorMsg + errorCode);
                        }
                    }
            );
        }

        public void uploadOriginPic(final BasePicItem optionPic, final String picPath) {
            originPicUploadList.put(picPath, optionPic);
            PicUploader.uploadOptionImage(Caches.getString(CacheKey.EDITING_PROJECT_ID)
                    , Long.toString(System.currentTimeMillis()), picPath
                    , new PicUploader.OnUploadCompleteListener() {
                        @Override
                        public void onCompleted(String picUrl) {
                            originPicUploadList.remove(picPath);
                            optionPic.setOriginPicPath(picUrl);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            originPicUploadList.remove(picPath);
                            CommonUtil.toast(errorMsg + errorCode);
                        }
                    }
            );
        }

        public void uploadQuestionTitlePic(final PicTextItem imageTitleData, final String picPath) {
            originPicUploadList.put(picPath, imageTitleData);
            PicUploader.uploadOptionImage(Caches.getString(CacheKey.EDITING_PROJECT_ID)
                    , Long.toString(System.currentTimeMillis()), picPath
                    , new PicUploader.OnUploadCompleteListener() {
                        @Override
                        public void onCompleted(String picUrl) {
                            originPicUploadList.remove(picPath);
                            // A picture deleted or replaced while it uploaded stays out of the title.
                            if (picPath.equals(imageTitleData.getPicPath())) {
                                imageTitleData.setPicPath(picUrl);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            originPicUploadList.remove(picPath);
                            CommonUtil.toast(errorMsg + errorCode);
                        }
                    }
            );
        }

        /**
         * Both maps must be empty, so a pending thumbnail, option picture or title picture each
         * hold back the save.
         */
        public boolean isUploadFinished() {
            return  thumbnailUploadList.isEmpty() && originPicUploadList.isEmpty();
        }
    }

    private Handler checkHandler  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The first check runs at once, and each miss re-posts with a 1000 ms delay, adding
            // 1000 to totalDelayTime. From zero that gives checks at 0 through 6 seconds; once the
            // total reaches DELAY_MILLIS the next miss closes the dialog and shows the try-later
            // toast without saving.
            switch (msg.what) {
                case CHECK_UPLOAD_FINISH_MSG:
                    if (optionPicUploader.isUploadFinished()) {
                        commitChangesAndFinishCurrScreen();
                    } else if (totalDelayTime < DELAY_MILLIS) {
                        sendEmptyMessageDelayed(CHECK_UPLOAD_FINISH_MSG, 1000);
                        totalDelayTime += 1000;
                    } else {
                        CommonUtil.hideLoadingDialog();
                        CommonUtil.toast(R.string.try_it_later);
                    }
                    break;
            }
        }
    };

}
