/*
 * Reuses the picture picker with a layout that adds a title box. The action button returns the
 * entered title under EXTRA_TITLE and finishes, or shows a prompt when the title is empty.
 */
package com.aldaza.interactionworks.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.ui.base.UIConstant;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pic_text_select_image)
public class PicTextSelectImageActivity extends PicSelectActivity {

    @ViewById
    EditText titleEditBox;

    @Override
    protected void onActionButtonClick() {
        String title = titleEditBox.getText().toString();
        if (TextUtils.isEmpty(title)) {
            CommonUtil.toast(R.string.make_a_title_for_image);
        } else {
            Intent data = this.getIntent().putExtra(UIConstant.EXTRA_TITLE, title);
            // finish() from PicSelectActivity sets the result again, on this same intent, with
            // EXTRA_NEED_UPDATE added.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
