/*
 * Lets the user edit a project's share title, text and thumbnail, then send them to a social
 * platform through the UMeng share service. In report mode the values come from fixed defaults,
 * and the link is rebuilt from the report form URL. Otherwise the values are loaded from the
 * server, and any edits are posted back when the screen closes. The original* fields keep the
 * loaded values for change detection and for restoring the thumbnail, while the current* fields
 * hold what will be shared or posted. Closing and sharing both read the two text boxes first, so
 * edits made before a share still count when the screen closes.
 */
package com.aldaza.interactionworks.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.common.PicUploader;
import com.aldaza.interactionworks.server.AppError;
import com.aldaza.interactionworks.server.Response;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.server.response.ResponseData;
import com.aldaza.interactionworks.server.response.ShareSettingsResponseData;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.base.OnChoiceSelectListener;
import com.aldaza.interactionworks.ui.data.QuestionType;
import com.aldaza.interactionworks.ui.base.UIConstant;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ShareActivity extends BaseActivity {

    /**
     * Link attached to every share; in report mode it is overwritten with the report form URL, so
     * the passed value is not used there.
     */
    @Extra
    String previewURL;

    @Extra
    String projectTitle;

    @Extra
    String projectId;

    /**
     * Chooses where the first values come from: true uses local defaults and never posts settings
     * back, false loads them from the server.
     */
    @Extra
    boolean isReportShare;

    @ViewById
    RelativeLayout shareRootLayout;

    @ViewById
    TextView weixinButton;

    @ViewById
    TextView circleButton;

    @ViewById
    TextView sinaButton;

    @ViewById
    TextView qqButton;

    @ViewById
    TextView qZoneButton;

    @ViewById
    TextView smsButton;

    @ViewById
    ImageButton closeShareButton;

    @ViewById
    EditText titleEditText;

    @ViewById
    EditText shareContentEditText;

    @ViewById
    ImageView thumbnailImageView;

    /**
     * Values as first loaded, used by finish() and shareToPlatform() to decide whether the text
     * changed, and by a failed upload to restore the picture.
     */
    private String originalTitle;

    private String originalContent;

    private String originalThumbnail;

    /**
     * Values that a share or the settings post will use; the text ones are refreshed from the edit
     * boxes on each close or share attempt, the thumbnail on each pick and upload result.
     */
    private String currentTitle;

    private String currentContent;

    private String currentThumbnail;

    /**
     * Set by any picture change or by text differing from the originals, and never cleared, so a
     * change reverted by hand still triggers a post.
     */
    private boolean isSettingsChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before loading because both loaders write into the bound edit boxes
        // and image view.
        setContentView(R.layout.activity_share_edit);
        if (isReportShare) {
            getShareSettingReport();
        }
        else {
            getShareSetting();
        }
    }

    private void getShareSettingReport() {
        // Report mode builds the title by appending a fixed suffix to the project title; the
        // content and thumbnail are fixed defaults, and no server call is made.
        currentTitle = projectTitle + "\u7684\u7ed3\u679c";
        currentContent = "\u5feb\u6765\u770b\u770b\u548c\u4f60\u60f3\u7684\u4e00\u6837\u5417\uff1f";
        currentThumbnail = "http://cdn.example/share/default_report.jpg";

        // The report form URL replaces previewURL, so every platform links to the report.
        String url = ServerApi.getReportForm(projectId).generateUrl(false);
        Log.d("\u56fe\u8868url\uff1a" + url);
        previewURL = url;

        // The originals equal the defaults, so only user edits can mark the settings changed, and
        // commitShareSettingsChange() never posts them in this mode.
        originalTitle = currentTitle;
        originalContent = currentContent;
        originalThumbnail = currentThumbnail;

        titleEditText.setText(currentTitle);
        // Places the cursor after the last character of the title.
        titleEditText.setSelection(currentTitle.length());
        shareContentEditText.setText(currentContent);
        // The timestamp query keeps an earlier cached image from being shown; default_report is
        // the fallback drawable.
        CommonUtil.loadLinksPic(getRefreshedThumbnail(currentThumbnail), thumbnailImageView, R.drawable.default_report);

    }

    private void getShareSetting() {
        CommonUtil.showLoadingDialog(this);
        // The loading dialog stays up until the request answers; success fills both the original
        // and current values with the server's data.
        ServerApi.getShareSettings(projectId).execute(new Response<ShareSettingsResponseData>(ShareSettingsResponseData.class) {

            @Override
            public void onSucceed(ShareSettingsResponseData obj) {
                CommonUtil.hideLoadingDialog();
                originalThumbnail = obj.getThumbnail();
                originalTitle = obj.getTitle();
                originalContent = obj.getContent();
                currentTitle = originalTitle;
                currentContent = originalContent;
                currentThumbnail = originalThumbnail;
                titleEditText.setText(originalTitle);
                titleEditText.setSelection(originalTitle.length());
                shareContentEditText.setText(originalContent);
                CommonUtil.loadLinksPic(getRefreshedThumbnail(originalThumbnail), thumbnailImageView, 0);
            }

            @Override
            public void onError(AppError errorCode) {
                super.onError(errorCode);
                // A failed load closes the screen through the base finish(), which bypasses the
                // overridden finish() with its validation and post.
                ShareActivity.super.finish();
                CommonUtil.hideLoadingDialog();
            }
        });
    }

    @Click
    void shareRootLayout() {
        // Tapping outside the fields hides the soft keyboard.
        CommonUtil.hideKeyboard(this);
    }

    private void commitShareSettingsChange() {
        // Posts only for server-backed settings that changed; report shares and unchanged settings
        // close at once.
        if (!isReportShare && isSettingsChanged) {
            CommonUtil.showLoadingDialog(this);
            ServerApi.postShareSettings(projectId, currentTitle, currentContent, currentThumbnail)
                    .execute(new Response<ResponseData>(ResponseData.class) {

                        @Override
                        public void onSucceed(ResponseData obj) {
                            // Closes only after the server accepts, again through the base
                            // finish() so the override is not re-entered; on error the screen
                            // stays open and closing can be retried.
                            ShareActivity.super.finish();
                            CommonUtil.hideLoadingDialog();
                        }

                        @Override
                        public void onError(AppError errorCode) {
                            super.onError(errorCode);
                            CommonUtil.hideLoadingDialog();
                        }
                    });
        }
        else {
            super.finish();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout goes through the base class's setRawContentView rather than the default
        // setContentView path.
        super.setRawContentView(layoutResID);
    }

    @Click
    void thumbnailImageView() {
        // Tapping the thumbnail offers camera or gallery; the choice is handled by selectListener.
        CameraPhotoChoiceDialog choiceDialog = new CameraPhotoChoiceDialog(this);
        choiceDialog.setOnChoiceSelectListener(selectListener);
        choiceDialog.show();
    }

    // Appends a timestamp so a cached copy of the image is not reused
    private String getRefreshedThumbnail(String thumbnail) {
        // For example, a thumbnail of a.jpg read at time 1700000000000 becomes
        // a.jpg?e=1700000000000.
        return thumbnail + "?e=" + System.currentTimeMillis();
    }

    /**
     * Shows the local picture at once and marks the settings changed. currentThumbnail holds the
     * local path until the upload replaces it with the returned URL. If the upload fails, the
     * saved thumbnail is put back.
     */
    void onSelectPicResult(String picPath) {
        currentThumbnail = picPath;
        Log.d("\u9009\u62e9\u7684\u65b0\u56fe\u7247\u5730\u5740\uff1a" + currentThumbnail);
        CommonUtil.loadLinksPic(currentThumbnail, thumbnailImageView, 0);
        isSettingsChanged = true;
        uploadImage();
    }

    /**
     * Same flow as onSelectPicResult(): show the new picture locally, mark the settings changed
     * and start the upload.
     */
    void onTakePhotoResult(String path) {
        currentThumbnail = path;
        CommonUtil.loadLinksPic(currentThumbnail, thumbnailImageView, 0);
        isSettingsChanged = true;
        uploadImage();
    }

    private void uploadImage() {
        // The loading dialog is hidden in both upload callbacks.
        CommonUtil.showLoadingDialog(this);
        PicUploader.uploadProjectImage(projectId, Uri.parse(currentThumbnail).getPath(),
                new PicUploader.OnUploadCompleteListener() {
                    @Override
                    public void onCompleted(String picUrl) {
                        // The uploaded URL replaces the local path, so later shares and the
                        // settings post use the server copy.
                        currentThumbnail = picUrl;
                        CommonUtil.hideLoadingDialog();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // Restores the loaded thumbnail rather than any earlier pick, and reloads
                        // it past the cache; isSettingsChanged stays true.
                        currentThumbnail = originalThumbnail;
                        CommonUtil.loadLinksPic(getRefreshedThumbnail(currentThumbnail), thumbnailImageView, 0);
                        // The message and numeric code are joined with no separator, so "failed"
                        // and 500 show as "failed500".
                        CommonUtil.toast(errorMsg + errorCode);
                        CommonUtil.hideLoadingDialog();
                    }
                });
    }

    @Click
    void closeShareButton() {
        // Goes through the overridden finish(), so an empty field keeps the screen open.
        finish();
    }

    @Override
    public void finish() {
        // Closing validates first: an empty trimmed title or empty content shows a toast, and the
        // activity stays open.
        String temp = titleEditText.getText().toString().trim();
        if (TextUtils.isEmpty(temp)) {
            CommonUtil.toast(R.string.title_is_empty);
        }
        else {
            // The title is stored and compared trimmed, so "  Hi " against an original "Hi" is not
            // a change.
            currentTitle = temp;
            if (!TextUtils.equals(originalTitle, temp)) {
                isSettingsChanged = true;
            }
            // Content is not trimmed: whitespace-only text passes the empty check, and trailing
            // spaces count as a change.
            temp = shareContentEditText.getText().toString();
            if (TextUtils.isEmpty(temp)) {
                CommonUtil.toast(R.string.share_content_is_empty);
            }
            else {
                currentContent = temp;
                if (!TextUtils.equals(originalContent, temp)) {
                    isSettingsChanged = true;
                }
                // The close moves on to posting or finishing only after both checks pass.
                commitShareSettingsChange();
            }
        }
    }

    @Click
    void weixinButton() {
        // Each platform button routes to shareToPlatform() with its own QuestionType.
        shareToPlatform(QuestionType.weixin);
    }

    @Click
    void circleButton() {
        shareToPlatform(QuestionType.weixinCircle);
    }

    @Click
    void sinaButton() {
        shareToPlatform(QuestionType.weibo);
    }

    @Click
    void qqButton() {
        shareToPlatform(QuestionType.qq);
    }

    @Click
    void qZoneButton() {
        shareToPlatform(QuestionType.qZone);
    }

    @Click
    void smsButton() {
        shareToPlatform(QuestionType.sms);
    }

    /**
     * Runs the same empty checks as finish(). Edits are recorded in current* and
     * isSettingsChanged, so a later close posts them even if sharing is abandoned.
     */
    private void shareToPlatform(QuestionType platformType) {
        String temp = titleEditText.getText().toString().trim();
        if (TextUtils.isEmpty(temp)) {
            CommonUtil.toast(R.string.title_is_empty);
        }
        else {
            currentTitle = temp;
            if (!TextUtils.equals(originalTitle, temp)) {
                isSettingsChanged = true;
            }
            temp = shareContentEditText.getText().toString();
            if (TextUtils.isEmpty(temp)) {
                CommonUtil.toast(R.string.share_content_is_empty);
            }
            else {
                currentContent = temp;
                if (!TextUtils.equals(originalContent, temp)) {
                    isSettingsChanged = true;
                }

                // The share service is looked up by the same key in onActivityResult(), so its SSO
                // handlers receive the callbacks started here.
                UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

                // The image is passed as the thumbnail's address with a fresh timestamp query.
                String shareImageUrl = getRefreshedThumbnail(currentThumbnail);
                UMImage shareImage = new UMImage(this, shareImageUrl);
                Log.d("\u5206\u4eab\u7684\u56fe\u7247\u5730\u5740\uff1a" + shareImageUrl + "; \u56fe\u7247\uff1a" + shareImage);
                // Stays null for any QuestionType not handled below, and in that case nothing is
                // posted.
                SHARE_MEDIA platform = null;
                switch (platformType) {
                    case qZone: {
                        QZoneShareContent qzoneShareContent = new QZoneShareContent(shareImage);
                        qzoneShareContent.setShareContent(currentContent);
                        qzoneShareContent.setTitle(currentTitle);
                        qzoneShareContent.setTargetUrl(previewURL);
                        mController.setShareMedia(qzoneShareContent);
                        platform = SHARE_MEDIA.QZONE;
                        break;
                    }
                    case sms: {

                        SmsShareContent smsShareContent = new SmsShareContent(shareImage);

                        // Text-only targets get one string: title "T", content "C" and link "U"
                        // give "T,C U".
                        smsShareContent.setShareContent(currentTitle + "," + currentContent + " " + previewURL);
                        mController.setShareMedia(smsShareContent);
                        platform = SHARE_MEDIA.SMS;
                        break;
                    }
                    case weixinCircle: {

                        CircleShareContent weixinCircleContent = new CircleShareContent(shareImage);
                        // This target puts title and content on two lines of the title, e.g.
                        // "T\nC", and sets the content as well.
                        weixinCircleContent.setTitle(currentTitle + "\n" + currentContent);
                        weixinCircleContent.setShareContent(currentContent);
                        weixinCircleContent.setTargetUrl(previewURL);
                        mController.setShareMedia(weixinCircleContent);

                        platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                        break;
                    }
                    case qq: {

                        QQShareContent qqShareContent = new QQShareContent(shareImage);
                        qqShareContent.setShareContent(currentContent);
                        qqShareContent.setTitle(currentTitle);
                        qqShareContent.setTargetUrl(previewURL);
                        mController.setShareMedia(qqShareContent);
                        platform = SHARE_MEDIA.QQ;
                        break;
                    }
                    case weibo: {
                        SinaShareContent sinaShareContent = new SinaShareContent();
                        sinaShareContent.setShareImage(shareImage);
                        // As with SMS, the link is embedded in the text; the image is set
                        // separately because this constructor takes no media.
                        sinaShareContent.setShareContent(currentTitle + "," + currentContent + " " + previewURL);
                        mController.setShareMedia(sinaShareContent);
                        platform = SHARE_MEDIA.SINA;

                        break;
                    }
                    case weixin: {
                        WeiXinShareContent weixinContent = new WeiXinShareContent(shareImage);
                        weixinContent.setShareContent(currentContent);
                        weixinContent.setTitle(currentTitle);
                        weixinContent.setTargetUrl(previewURL);
                        mController.setShareMedia(weixinContent);
                        platform = SHARE_MEDIA.WEIXIN;
                        break;
                    }
                }
                if (platform != null) {
                    // The null listener means the outcome of the share is not reported back here.
                    mController.postShare(this, platform, null);
                }
            }
        }
    }

    /**
     * REQUEST_PIC_SELECT and REQUEST_TAKE_PHOTO_WITH_CROP are the picker and camera codes started
     * by selectListener; only their RESULT_OK is handled. Any other code, with any result, is
     * handed to the UMeng SSO handler registered for it, if one exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (Activity.RESULT_OK == resultCode || (UIConstant.REQUEST_PIC_SELECT != requestCode && UIConstant.REQUEST_TAKE_PHOTO_WITH_CROP != requestCode)) {
            // A picture result with no data or no path is ignored.
            String picPath = (data != null) ? data.getStringExtra(UIConstant.EXTRA_SELECT_PIC) : null;
            switch (requestCode) {
                case UIConstant.REQUEST_PIC_SELECT:
                    if (!TextUtils.isEmpty(picPath)) {
                        onSelectPicResult(picPath);
                    }
                    break;
                case UIConstant.REQUEST_TAKE_PHOTO_WITH_CROP:
                    if (!TextUtils.isEmpty(picPath)) {
                        onTakePhotoResult(picPath);
                    }
                    break;
                default: {
                    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
                    UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
                    if (ssoHandler != null) {
                        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                    }
                    break;
                }
            }

        }
    }

    private OnChoiceSelectListener selectListener = new OnChoiceSelectListener() {

        @Override
        public void onChoiceSelected(String choiceText) {
            // Any choice other than the take-picture string opens the gallery picker; both routes
            // ask for a 300 by 300 image.
            if (choiceText.equals(getString(R.string.take_picture))) {
                PicTakenActivity_.intent(ShareActivity.this).requireWidth(300).requireHeight(300).startForResult(UIConstant.REQUEST_TAKE_PHOTO_WITH_CROP);
            }
            else {
                PicSelectActivity_.intent(ShareActivity.this).uploadPic(false).requireWidth(300).requireHeight(300).showRecommendPic(false).startForResult(UIConstant.REQUEST_PIC_SELECT);
            }
        }
    };
}
