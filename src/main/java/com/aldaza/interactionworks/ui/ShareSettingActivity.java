/*
 * Edits a share title, text and thumbnail locally and hands the result back to the calling
 * activity, with no network call. Picking or shooting a picture replaces thumbnail and marks the
 * settings changed. Back is refused while either trimmed field is empty. finish() compares the
 * text with the passed extras and writes all values, plus an update flag, into the result intent.
 */
package com.aldaza.interactionworks.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.model.ModelTags;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.base.OnChoiceSelectListener;
import com.aldaza.interactionworks.ui.base.UIConstant;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_share_setting)
public class ShareSettingActivity extends BaseActivity {
    @Extra
    ModelTags.SceneType sceneType;

    @Extra
    String title;

    @Extra
    String shareContent;

    @Extra
    String thumbnail;

    @ViewById
    ImageView wjThumbnail;

    @ViewById
    EditText titleContentEdit;

    @ViewById
    EditText shareContentEdit;

    @AfterViews
    void setupViews() {
        // A passed thumbnail wins; otherwise the scene type's drawable is shown, or resource 0
        // when no scene type was given.
        if (!TextUtils.isEmpty(thumbnail)) {
            CommonUtil.loadLinksPic(thumbnail, wjThumbnail, 0);
        }
        else {
            wjThumbnail.setImageResource(sceneType != null ? sceneType.getThumbnail() : 0);
        }
        titleContentEdit.setText(title);
        shareContentEdit.setText(shareContent);
    }

    /**
     * Set by a new picture or by text differing from the passed extras, and returned as
     * EXTRA_NEED_UPDATE.
     */
    private boolean isSettingsChanged;

    private String photoPicPath;

    @Click
    void wjThumbnail() {
        CameraPhotoChoiceDialog choiceDialog = new CameraPhotoChoiceDialog(this);
        choiceDialog.setOnChoiceSelectListener(selectListener);
        choiceDialog.show();
    }

    private OnChoiceSelectListener selectListener = new OnChoiceSelectListener() {

        @Override
        public void onChoiceSelected(String choiceText) {
            // Both routes ask for a 300 by 300 picture; any choice other than the take-picture
            // string opens the gallery.
            if (choiceText.equals(getString(R.string.take_picture))) {
                PicTakenActivity_.intent(ShareSettingActivity.this).requireWidth(300).requireHeight(300).startForResult(UIConstant.REQUEST_TAKE_PHOTO_WITH_CROP);
            }
            else {
                PicSelectActivity_.intent(ShareSettingActivity.this).uploadPic(false).requireWidth(300).requireHeight(300).showRecommendPic(false).startForResult(UIConstant.REQUEST_PIC_SELECT);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String picPath = (data != null) ? data.getStringExtra(UIConstant.EXTRA_SELECT_PIC) : null;
        // Cancelled results, empty paths and other request codes are ignored once the base class
        // has seen them.
        if (Activity.RESULT_OK == resultCode && !TextUtils.isEmpty(picPath)) {
            switch (requestCode) {
                case UIConstant.REQUEST_PIC_SELECT:
                    onSelectPicResult(picPath);
                    break;
                case UIConstant.REQUEST_TAKE_PHOTO_WITH_CROP:
                    onTakePhotoResult(picPath);
                    break;
            }
        }
    }

    void onSelectPicResult(String picPath) {
        // The local path replaces the thumbnail extra and is returned as EXTRA_SELECT_PIC; nothing
        // is uploaded here.
        thumbnail = picPath;
        CommonUtil.loadLinksPic(thumbnail, wjThumbnail, 0);
        isSettingsChanged = true;
    }

    void onTakePhotoResult(String path) {
        thumbnail = path;
        photoPicPath = path;
        CommonUtil.loadLinksPic(thumbnail, wjThumbnail, 0);
        isSettingsChanged = true;
    }

    /**
     * Back is refused with a toast while the trimmed title or trimmed content is empty, so the
     * back key reaches finish() only with both filled.
     */
    @Override
    public void onBackPressed() {
        String temp = titleContentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(temp)) {
            CommonUtil.toast(R.string.title_is_empty);
        }
        else {
            if (TextUtils.isEmpty(shareContentEdit.getText().toString().trim())) {
                CommonUtil.toast(R.string.share_content_is_empty);
            }
            else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void finish() {
        // The comparison uses untrimmed text, so added spaces alone count as a change and are
        // returned.
        String temp = titleContentEdit.getText().toString();
        if (!TextUtils.equals(title, temp)) {
            title = temp;
            isSettingsChanged = true;
        }
        temp = shareContentEdit.getText().toString();
        if (!TextUtils.equals(shareContent, temp)) {
            shareContent = temp;
            isSettingsChanged = true;
        }
        getIntent().putExtra(UIConstant.EXTRA_TITLE, title);
        getIntent().putExtra(UIConstant.EXTRA_CONTENT, shareContent);
        getIntent().putExtra(UIConstant.EXTRA_SELECT_PIC, thumbnail);
        getIntent().putExtra(UIConstant.EXTRA_NEED_UPDATE, isSettingsChanged);
        // The result is always RESULT_OK and reuses the launching intent; callers read
        // EXTRA_NEED_UPDATE to tell whether anything changed.
        setResult(Activity.RESULT_OK, getIntent());
        super.finish();
    }

}
