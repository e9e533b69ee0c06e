/*
 * Builds one image option from a title and a picked picture, and returns both to the caller.
 * Tapping the square opens the picture picker for a result; the returned thumbnail and original
 * paths are stored and the thumbnail is drawn, while delete reverts to the add placeholder. The
 * action button checks the title and both paths, then puts the three values into the launching
 * intent, sets it as an OK result and finishes.
 */
package com.aldaza.interactionworks.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.widget.SquareImageView;
import com.aldaza.interactionworks.ui.base.UIConstant;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_add_pic_text_option)
public class AddPicTextOptionActivity extends BaseActivity {
    @ViewById
    EditText titleEditBox;
    @ViewById
    SquareImageView pic;
    /**
     * Full-size image path from the picker, sent back alongside the thumbnail.
     */
    String originPicPath;
    String thumbnailPath;

    @ViewById
    TextView deleteButton;

    @AfterViews
    void setupViews() {
        // An empty thumbnail path means no picture has been chosen yet, so the add placeholder is
        // shown.
        if (TextUtils.isEmpty(thumbnailPath)) {
            showAddButton();
        } else {
            showPic();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Routes the layout through the base class's raw variant instead of its own
        // setContentView.
        super.setRawContentView(layoutResID);
    }

    @Click
    void pic() {
        int picSize = CommonUtil.getDimen(R.dimen.image_option_size);
        // Asks for a square picture sized to the image-option dimension.
        PicSelectActivity_.intent(this).requireWidth(picSize).requireHeight(picSize)
                .showRecommendPic(false).uploadPic(false).startForResult(UIConstant.REQUEST_PIC_SELECT);
    }

    @Click
    void deleteButton() {
        // Only the thumbnail is cleared, and that alone is enough for the save check to ask for an
        // image again.
        thumbnailPath = null;
        showAddButton();
    }

    @OnActivityResult(UIConstant.REQUEST_PIC_SELECT)
    void onPicSelectedResult(@OnActivityResult.Extra(UIConstant.EXTRA_SELECT_PIC) String thumbnailPic,
            @OnActivityResult.Extra(UIConstant.EXTRA_SELECT_PIC_ORIGIN) String originPic) {
        // A cancelled pick, or one missing either path, leaves the current picture unchanged.
        if (TextUtils.isEmpty(thumbnailPic) || TextUtils.isEmpty(originPic))
            return;
        originPicPath = originPic;
        thumbnailPath = thumbnailPic;
        showPic();
    }

    private void showPic() {
        deleteButton.setVisibility(View.VISIBLE);
        CommonUtil.loadButtonBackground(thumbnailPath, pic, 0);
    }

    private void showAddButton() {
        deleteButton.setVisibility(View.GONE);
        pic.setBackgroundResource(R.drawable.square_add_pic);
    }

    @Override
    protected void onActionButtonClick() {
        String title = titleEditBox.getText().toString();
        if (TextUtils.isEmpty(title)) {
            CommonUtil.toast(R.string.make_a_title_for_image);
            return;
        }
        if (TextUtils.isEmpty(originPicPath) || TextUtils.isEmpty(thumbnailPath)) {
            CommonUtil.toast(R.string.add_an_image);
            return;
        }
        // Reuses the launching intent as the result, so its original extras are returned too.
        setResult(RESULT_OK, getIntent().putExtra(UIConstant.EXTRA_IMAGE_OPTION_THUMBNAIL, thumbnailPath)
                .putExtra(UIConstant.EXTRA_IMAGE_OPTION_PIC, originPicPath).putExtra(UIConstant.EXTRA_IMAGE_OPTION_TEXT, title));
        finish();
    }
}
