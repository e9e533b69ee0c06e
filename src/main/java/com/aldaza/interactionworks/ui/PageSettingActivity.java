/*
 * Loads a project's vote-result, WeChat-user-info, public-listing and share settings from the
 * server and shows them as switches and a share preview. When funcId is given, setupViews picks
 * the scene type, which decides whether the vote area shows and which placeholder thumbnail is
 * used. loadSettingInfo sends four independent requests, and their success callbacks store the
 * loaded values as baselines in the *SettingValue fields. The share editor's result arrives in
 * onEditShareSettingsResult, which sets isShareSettingsChange and refreshes the preview. On
 * finish, commitSettingChangeData posts only the switches that differ from their baselines, plus
 * the share settings when the flag is set.
 */
package com.aldaza.interactionworks.ui;

import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.PicUploader;
import com.aldaza.interactionworks.model.ModelTags;
import com.aldaza.interactionworks.server.AppError;
import com.aldaza.interactionworks.server.Response;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.server.response.ResponseData;
import com.aldaza.interactionworks.server.response.SettingValueResponseData;
import com.aldaza.interactionworks.server.response.ShareSettingsResponseData;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.base.UIConstant;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_page_setting)
public class PageSettingActivity extends BaseActivity {
    /**
     * Baseline loaded from the server; commitSettingChangeData compares the switch against it. It
     * stays false if the response never succeeds or reports survey-not-found.
     */
    private boolean showResultAfterVoteSettingValue;

    @Extra
    String projectId;
    @Extra
    String funcId;

    /**分享信息**/
    String shareContent;
    String titleText;
    String thumbnailUrl;
    /**
     * Thumbnail URL as first loaded from the server; commitShareSettingsChange compares
     * thumbnailUrl against it to decide whether a picture upload is needed.
     */
    String initThumbnailUrl;
    /**
     * Set only from the editor's EXTRA_NEED_UPDATE extra; while false, no share settings are
     * posted.
     */
    private boolean isShareSettingsChange = false;

    /**
     * Stays null when funcId is empty; setupShareSettings then passes 0 as the fallback image
     * resource.
     */
    private ModelTags.SceneType sceneType;
    private boolean getUserWeixinSettingValue;
    private boolean publicProjectSettingValue;

    @AfterViews
    void setupViews() {
        // Without a funcId there is no scene type, so the vote area keeps its layout visibility
        // and the thumbnail keeps its layout image.
        if(!TextUtils.isEmpty(funcId)) {
            sceneType = ModelTags.SceneType.valueOfFuncId(funcId);
            if(sceneType == ModelTags.SceneType.vote) {
                voteSettingArea.setVisibility(View.VISIBLE);
            }
            thumbnail.setImageResource(sceneType.getThumbnail());
        }

        // Without a project id nothing is requested, so every baseline stays false.
        if (!TextUtils.isEmpty(projectId)){
            loadSettingInfo();
        }
    }

    @ViewById
    ViewGroup voteSettingArea;

    @ViewById
    SwitchCompat showResultAfterVote;

    @ViewById
    ViewGroup pageThumbnailContainer;

    @ViewById
    SwitchCompat getUserWeixinInfo;

    @ViewById
    TextView pageTitle;

    @ViewById
    TextView pageDesc;

    @ViewById
    ImageView thumbnail;

    @ViewById
    LinearLayout openArea;

    @ViewById
    SwitchCompat publicQuestionnaire;

    @ViewById
    LinearLayout weiXinArea;

    /**
     * The four requests run independently and finish in any order, and each handles only success.
     * A callback that never fires leaves its baseline and area as they were.
     */
    private void loadSettingInfo() {

        ServerApi.getShowResultAfterVoteSetting(projectId)
                .execute(new Response<SettingValueResponseData>(SettingValueResponseData.class) {
                    @Override
                    public void onSucceed(SettingValueResponseData obj) {
                        // A result equal to the survey-not-found code hides the vote area and
                        // returns before the baseline is written.
                        if(obj.getResult() == AppError.ERROR_SURVEY_NOT_FOUND.getCode()) {
                            voteSettingArea.setVisibility(View.GONE);
                            return;
                        }

                        // Repeats the scene check from setupViews, so the vote area is shown again
                        // only for vote scenes once the server answers.
                        if(!TextUtils.isEmpty(funcId)) {
                            sceneType = ModelTags.SceneType.valueOfFuncId(funcId);
                            if(sceneType == ModelTags.SceneType.vote) {
                                voteSettingArea.setVisibility(View.VISIBLE);
                            }
                        }
                        // Only a result of 1 counts as on; for example 0 leaves the switch
                        // unchecked and the baseline false.
                        boolean switchChecked = ((obj.getResult()) == 1);
                        showResultAfterVoteSettingValue = switchChecked;
                        showResultAfterVote.setChecked(switchChecked);
                        showResultAfterVote.setTag(switchChecked);
                    }
                });

        ServerApi.getUserWechatSetting(projectId)
                .execute(new Response<SettingValueResponseData>(SettingValueResponseData.class) {
                    @Override
                    public void onSucceed(SettingValueResponseData obj) {
                        if(obj.getResult() == AppError.ERROR_SURVEY_NOT_FOUND.getCode()) {
                            weiXinArea.setVisibility(View.GONE);
                            return;
                        }

                        // The area is made visible only after the server returns a usable value.
                        weiXinArea.setVisibility(View.VISIBLE);
                        boolean checked = ((obj.getResult()) == 1);
                        getUserWeixinSettingValue = checked;
                        getUserWeixinInfo.setChecked(checked);

                    }
                });

        ServerApi.getPublicProjectSetting(projectId)
                .execute(new Response<SettingValueResponseData>(SettingValueResponseData.class) {
                    @Override
                    public void onSucceed(SettingValueResponseData obj) {
                        if(obj.getResult() == AppError.ERROR_SURVEY_NOT_FOUND.getCode()) {
                            openArea.setVisibility(View.GONE);
                            return;
                        }

                        openArea.setVisibility(View.VISIBLE);
                        boolean checked = ((obj.getResult()) == 1);
                        publicProjectSettingValue = checked;
                        publicQuestionnaire.setChecked(checked);
                    }
                });

        ServerApi.getShareSettings(projectId)
                .execute(new Response<ShareSettingsResponseData>(ShareSettingsResponseData.class) {
                    @Override
                    public void onSucceed(ShareSettingsResponseData obj) {
                        // Saved before setupShareSettings copies the same URL into thumbnailUrl,
                        // so the two match until the editor returns a different picture.
                        initThumbnailUrl = obj.getThumbnail();
                        setupShareSettings(initThumbnailUrl, obj.getTitle(), obj.getContent());
                    }
                });
    }

    /**
     * The editor's result comes back in onEditShareSettingsResult through
     * REQUEST_EDIT_SHARE_SETTINGS.
     */
    @Click
    void pageThumbnailContainer() {
        ShareSettingActivity_.intent(this)
                .title(titleText)
                .sceneType(sceneType)
                .thumbnail(thumbnailUrl)
                .shareContent(shareContent)
                .startForResult(UIConstant.REQUEST_EDIT_SHARE_SETTINGS);
    }

    /**
     * Returns true if any switch differs from its baseline; a share-settings change posts a
     * request but does not affect the return value. Each request only fires, and its success
     * callback does nothing.
     */
    public boolean commitSettingChangeData() {
        boolean hasSettingsChange = false;

        if(showResultAfterVote.isChecked() != showResultAfterVoteSettingValue) {
            // 参与投票后显示结果有变化
            hasSettingsChange = true;
            ServerApi.showResultAfterVoteSwitch(projectId, showResultAfterVote.isChecked())
                    .execute(new Response<ResponseData>(ResponseData.class) {
                        @Override
                        public void onSucceed(ResponseData obj) {
                        }
                    });
        }

        if(getUserWeixinInfo.isChecked() != getUserWeixinSettingValue) {
            // 调研结束是否允许反馈用户信息有变化
            hasSettingsChange = true;
            ServerApi.getUserWechatInfoSwitch(projectId, getUserWeixinInfo.isChecked())
                    .execute(new Response<ResponseData>(ResponseData.class) {
                        @Override
                        public void onSucceed(ResponseData obj) {
                        }
                    });
        }

        if(publicQuestionnaire.isChecked() != publicProjectSettingValue) {
            // 允许公开的有变化
            hasSettingsChange = true;
            ServerApi.publicProjectSwitch(projectId, publicQuestionnaire.isChecked())
                    .execute(new Response<ResponseData>(ResponseData.class) {

                        @Override
                        public void onSucceed(ResponseData obj) {
                        }
                    });
        }

        // Share settings are sent only when the editor reported an update.
        if(isShareSettingsChange) {
            commitShareSettingsChange();
        }

        return hasSettingsChange;
    }

    private  void commitShareSettingsChange() {
        // 图片改变，先上传图片
        if(!(TextUtils.isEmpty(thumbnailUrl)
                || TextUtils.equals(thumbnailUrl, initThumbnailUrl))) {

            PicUploader.uploadProjectImage(projectId, Uri.parse(thumbnailUrl).getPath(), new PicUploader.OnUploadCompleteListener() {
                @Override
                public void onCompleted(String picUrl) {
                    // The settings are posted only after the upload completes, using the URL the
                    // uploader returns; if the upload fails, nothing is posted.
                    ServerApi.postShareSettings(projectId, titleText, shareContent, picUrl)
                            .execute(new Response<ResponseData>(ResponseData.class) {
                                @Override
                                public void onSucceed(ResponseData obj) {

                                }
                            });
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        }
        else {
            ServerApi.postShareSettings(projectId, titleText, shareContent, null)
                    .execute(new Response<ResponseData>(ResponseData.class) {
                        @Override
                        public void onSucceed(ResponseData obj) {

                        }
                    });
        }
    }

    @Override
    public void finish() {
        // Each time the activity finishes, whatever changed since loading is sent; the boolean
        // result is not used here.
        super.finish();
        commitSettingChangeData();
    }

    @OnActivityResult(UIConstant.REQUEST_EDIT_SHARE_SETTINGS)
    void onEditShareSettingsResult(@OnActivityResult.Extra(UIConstant.EXTRA_TITLE) String title,
                                   @OnActivityResult.Extra(UIConstant.EXTRA_NEED_UPDATE) boolean isUpdate,
                                   @OnActivityResult.Extra(UIConstant.EXTRA_CONTENT) String shareContent,
                                   @OnActivityResult.Extra(UIConstant.EXTRA_SELECT_PIC) String selectPic) {

        // The title, content and picture are copied into the fields even when isUpdate is false,
        // but only a true value makes commit post them.
        isShareSettingsChange = isUpdate;
        setupShareSettings(selectPic, title, shareContent);
    }

    /**
     * Stores the values that the editor launch and commitShareSettingsChange read, then updates
     * the preview. The thumbnail falls back to the scene's image resource, or 0 when there is no
     * scene type.
     */
    private void setupShareSettings(String thumbnailUrl, String title, String content) {
        this.titleText = title;
        this.shareContent = content;
        this.thumbnailUrl = thumbnailUrl;

        pageTitle.setText(title);
        pageDesc.setText(content);

        CommonUtil.loadLinksPic(thumbnailUrl, thumbnail,
                sceneType != null? sceneType.getThumbnail() : 0);
    }
}
