/*
 * Opens the camera once, passes the saved photo path to PicCropActivity with the required size,
 * and returns the cropped URI and the origin path to the caller. A cancel from either the camera
 * or the crop ends the activity with RESULT_CANCELED, and the photo path survives re-creation
 * through the saved state.
 */
package com.aldaza.interactionworks.ui;

import android.content.Intent;
import android.os.Bundle;

import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.base.UIConstant;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;

@EActivity
public class PicTakenActivity extends BaseActivity {

    @Extra
    int requireWidth;

    @Extra
    int requireHeight;

    // Kept in the saved state, so a screen re-created while the camera is open still finds the
    // photo and does not start the camera again.
    @InstanceState
    String photoPicPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a first creation starts the camera; a restored instance waits for the pending
        // result instead.
        if (savedInstanceState == null) {
            photoPicPath = CommonUtil.startTakePhoto(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cancel check comes before the switch, so either request being cancelled finishes the
        // activity.
        if (resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case UIConstant.REQUEST_TAKE_PHOTO:
                    // photoPicPath is the path that was returned when the camera was started in
                    // onCreate.
                    PicCropActivity_.intent(this).picPath(photoPicPath)
                            .requireWidth(requireWidth).requireHeight(requireHeight)
                            .startForResult(UIConstant.REQUEST_PIC_CROP);
                    break;
                case UIConstant.REQUEST_PIC_CROP:
                    String picUri = data.getStringExtra(UIConstant.EXTRA_CROP_PIC);
                    String originPic = data.getStringExtra(UIConstant.EXTRA_SELECT_PIC_ORIGIN);
                    // The caller's own intent is returned, with the crop URI and the origin path
                    // added.
                    this.setResult(RESULT_OK,
                            this.getIntent().putExtra(UIConstant.EXTRA_SELECT_PIC, picUri).
                            putExtra(UIConstant.EXTRA_SELECT_PIC_ORIGIN, originPic));
                    finish();
                    break;
            }
        }
    }
}
