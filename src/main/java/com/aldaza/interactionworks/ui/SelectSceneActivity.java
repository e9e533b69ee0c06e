/*
 * Lets the user pick one of four scene types, and each choice opens SelectTemplateActivity for a
 * result with that scene's funcId. When that screen returns, this one closes with RESULT_OK if the
 * FINISH_ACTIVITY_AFTER_PROJECT_PUBLISHED cache flag is Boolean true, so a publish further down
 * unwinds past it. The action button opens UserCenterActivity, and closeSceneButton finishes
 * without setting a result.
 */
package com.aldaza.interactionworks.ui;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.model.ModelTags;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.base.UIConstant;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity
public class SelectSceneActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // @EActivity names no layout, so it is set here, and the views are bound once it is set.
        setContentView(R.layout.activity_select_scene);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setRawContentView(layoutResID);
    }

    @ViewById
    RelativeLayout registrationItem;
    @ViewById
    RelativeLayout voteItem;
    @ViewById
    RelativeLayout posterItem;
    @ViewById
    RelativeLayout recruitItem;

    @Override
    protected void onActionButtonClick() {
        UserCenterActivity_.intent(this).start();
    }

    @Click
    void registrationItem() {
        // The four item handlers differ only in which SceneType supplies the funcId, and all of
        // them share REQUEST_SELECT_TEMPLATE.
        SelectTemplateActivity_.intent(this)
                .funcId(ModelTags.SceneType.registration.getFuncId())
                .startForResult(UIConstant.REQUEST_SELECT_TEMPLATE);
    }

    @Click
    void voteItem() {
        SelectTemplateActivity_.intent(this)
                .funcId(ModelTags.SceneType.vote.getFuncId())
                .startForResult(UIConstant.REQUEST_SELECT_TEMPLATE);
    }

    @Click
    void recruitItem() {
        SelectTemplateActivity_.intent(this)
                .funcId(ModelTags.SceneType.recruit.getFuncId())
                .startForResult(UIConstant.REQUEST_SELECT_TEMPLATE);
    }

    @Click
    void posterItem() {
        SelectTemplateActivity_.intent(this)
                .funcId(ModelTags.SceneType.poster.getFuncId())
                .startForResult(UIConstant.REQUEST_SELECT_TEMPLATE);
    }

    @Click
    void closeSceneButton() {
        finish();
    }

    /**
     * Runs on every REQUEST_SELECT_TEMPLATE return, whatever the result code. The flag is read but
     * not reset here, and anything other than Boolean true leaves the screen open.
     */
    @OnActivityResult(UIConstant.REQUEST_SELECT_TEMPLATE)
    void finishCurrent() {
        Object finish = Caches.get(CacheKey.FINISH_ACTIVITY_AFTER_PROJECT_PUBLISHED);
        if (finish instanceof Boolean) {
            if ((Boolean) finish) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
