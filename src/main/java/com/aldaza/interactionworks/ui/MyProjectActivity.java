/*
 * Shows one of the user's projects, passed in as projectInfo, and offers report, preview, edit,
 * share, start or stop, and delete actions. setupViews places views by screen height, fills the
 * open count and picks texts depending on whether the project is a poster. Status lives in
 * projectInfo and changes only in the server success callbacks of startProject and stopProject,
 * each of which redraws the status button through setupProjectStatusButton. Editing an active
 * project first stops it and sets gotoEditActivity, so that stopProject's callback opens the
 * editor. Returning from the editor or the preview ends this screen when a cache flag is set.
 */
package com.aldaza.interactionworks.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.model.ModelTags;
import com.aldaza.interactionworks.model.data.Project;
import com.aldaza.interactionworks.server.Response;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.server.response.MyProjectListResponseData;
import com.aldaza.interactionworks.server.response.ResponseData;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.widget.autofittextview.AutofitTextView;
import com.aldaza.interactionworks.ui.base.UIConstant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_myproject)
public class MyProjectActivity extends BaseActivity {

    /**
     * Set when the edit confirmation is accepted and read in stopProject's success callback to
     * decide whether to open the editor. The plain stop path and onResume clear it.
     */
    private boolean  gotoEditActivity = false;
    /**
     * Set in setupViews by comparing funcId with the poster scene type. It selects the poster
     * texts and hides the report controls.
     */
    private boolean  isPoster;
    @ViewById
    TextView         toolBarSubTitleTextView, mpTipTextView, mpDetailTextView;

    @ViewById
    AutofitTextView  mpNumberTextView;
    @ViewById
    Button           mpDetailButton, mpEditButton, mpShareButton, mpDeleteButton, mpStopButton;
    @ViewById
    LinearLayout     opLayout;

    @Extra
    MyProjectListResponseData.MyProject projectInfo;

    @AfterViews
    void setupViews() {
        // Parsing and then formatting with the same pattern keeps only the leading year-month-day
        // part, since parse ignores trailing text. On failure the exception is caught and the
        // subtitle keeps its layout text.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date newDate;
        try {
            newDate = df.parse(projectInfo.getCreateTime());
            toolBarSubTitleTextView.setText(df.format(newDate));
        } catch (Exception e) {
            e.printStackTrace();
        }

        isPoster = projectInfo.getFuncId().equals(ModelTags.SceneType.poster.getFuncId());
        RelativeLayout.LayoutParams laperTipText = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Top margins scale with display height against 1920. For example, a 1280-pixel-tall
        // display gives 1280*346/1920 = 230.67, truncated to 230, for a poster's tip text. The
        // 38-pixel side margins do not scale.
        int currentHeight = getWindowManager().getDefaultDisplay().getHeight();
        if (isPoster) {
            laperTipText.setMargins(38, (int) (currentHeight * 346 / 1920f), 38, 0);
        } else {
            laperTipText.setMargins(38, (int) (currentHeight * 326 / 1920f), 38, 0);
        }
        laperTipText.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mpTipTextView.setLayoutParams(laperTipText);

        // Same scaling: at 1280 pixels, 186 gives 124 and 206 gives 137. The row sits below
        // mpDetailTextView, which is only ever made INVISIBLE, so it still takes space and the row
        // does not move.
        RelativeLayout.LayoutParams lapershare = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (isPoster) {
            lapershare.setMargins(0, (int) (currentHeight * 186 / 1920f), 0, 10);
        } else {
            lapershare.setMargins(0, (int) (currentHeight * 206 / 1920f), 0, 10);
        }

        lapershare.addRule(RelativeLayout.BELOW, mpDetailTextView.getId());
        lapershare.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        opLayout.setLayoutParams(lapershare);

        // set data
        mpNumberTextView.setText(String.valueOf(projectInfo.getOpenCount()));
        // Posters never show report controls. Otherwise the report button appears when the project
        // was opened at least once, and the text takes its place at zero or below.
        if (isPoster) {
            mpDetailButton.setVisibility(View.INVISIBLE);
            mpDetailTextView.setVisibility(View.INVISIBLE);
            mpTipTextView.setText(R.string.mp_open_count_poster);
        } else {
            mpTipTextView.setText(R.string.mp_open_count);
            // detail button and text.
            if (projectInfo.getOpenCount() <= 0) {
                mpDetailButton.setVisibility(View.INVISIBLE);
                mpDetailTextView.setVisibility(View.VISIBLE);
            } else {
                mpDetailButton.setVisibility(View.VISIBLE);
                mpDetailTextView.setVisibility(View.INVISIBLE);
            }
        }

        resizeDrawable(mpEditButton, R.drawable.xml_mp_edit_background);
        resizeDrawable(mpShareButton, R.drawable.xml_mp_share_background);
        resizeDrawable(mpDeleteButton, R.drawable.xml_mp_delete_background);
        setupProjectStatusButton();

        // change toolbar title
        toolBarTitle.setText(projectInfo.getTitle());
    }

    /**
     * override action button clicked event.
     */
    @Override
    protected void onActionButtonClick() {
        // The preview is started without a request code, so backFromPreviewProject does not run
        // when the user returns from this preview.
        super.onActionButtonClick();
        Project project = new Project();
        project.setId(projectInfo.getId());
        project.setThumbnail(projectInfo.getThumbnail());
        project.setTitle(projectInfo.getTitle());
        project.setStatus(projectInfo.getStatus());
        project.setFuncId(projectInfo.getFuncId());
        project.setPreviewUrl(projectInfo.getPreviewUrl());
        PreviewProjectActivity_.intent(this)
                .project(project)
                .hideActionButton(true).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen drops a pending edit request, so a stop callback arriving
        // afterwards does not open the editor.
        gotoEditActivity = false;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setRawContentView(layoutResID);
    }

    private void setupProjectStatusButton() {
        // CREATED is stopped, ACTIVATED is started and FINISHED shows Restart. Any other value
        // leaves the button as the layout defines it.
        switch (projectInfo.getStatus()) {
            case ModelTags.PROJECT_STATUS_CREATED:
                // Stopped: display Start button and Start text
                resizeDrawable(mpStopButton, R.drawable.xml_mp_start_background);
                mpStopButton.setText(R.string.mp_start);
                break;
            case ModelTags.PROJECT_STATUS_ACTIVATED:
                // Started: display Stop button and Stop text
                resizeDrawable(mpStopButton, R.drawable.xml_mp_stop_background);
                if (isPoster) {
                    mpStopButton.setText(R.string.mp_stop_poster);
                } else {
                    mpStopButton.setText(R.string.mp_stop);
                }
                break;
            case ModelTags.PROJECT_STATUS_FINISHED:
                // display Restart button and restart text
                resizeDrawable(mpStopButton, R.drawable.xml_mp_restart_background);
                mpStopButton.setText(R.string.mp_restart);
                break;
            default:
                break;
        }
    }

    /**
     * setCompoundDrawables uses the drawable's bounds as they are, so bounds are set from the two
     * dimens first. Without them the drawable would not be sized.
     */
    private void resizeDrawable(Button b, int id) {
        Drawable drawable = getResources().getDrawable(id);
        int width = CommonUtil.getDimen(R.dimen.myproject_button_drawable_width);
        int height = CommonUtil.getDimen(R.dimen.myproject_button_drawable_height);
        drawable.setBounds(/* left, top, right, bottom */0, 0, width, height);
        // Pass objects, or null for no drawable, for each of the four sides
        b.setCompoundDrawables(null, drawable, null, null);
    }

    @Click
    void mpDetailButton() {
        // Opens the report for this project. The button is visible only for non-posters with at
        // least one open.
        ReportActivity_.intent(this)
                .projectId(projectInfo.getId())
                .previewURL(projectInfo.getPreviewUrl())
                .projectTitle(projectInfo.getTitle())
                .start();
    }

    @Click
    void mpNumberTextView() {
        // Opens the same report as the detail button, under the same conditions that make that
        // button visible.
        if (!isPoster) {
            if (projectInfo.getOpenCount() > 0) {
                ReportActivity_.intent(this)
                        .projectId(projectInfo.getId())
                        .previewURL(projectInfo.getPreviewUrl())
                        .projectTitle(projectInfo.getTitle())
                        .start();
            }
        }
    }

    @Click
    void mpEditButton() {
        // An active project must be stopped before editing, so the user confirms first. Any other
        // status opens the editor directly.
        if (projectInfo.getStatus() == ModelTags.PROJECT_STATUS_ACTIVATED) {
            String confirmEdit = null;
            if (isPoster) {
                confirmEdit = CommonUtil.getString(R.string.confirm_edit_project_poster);
            } else {
                confirmEdit = CommonUtil.getString(R.string.confirm_edit_project);
            }
            ConfirmDialog confirmDialog = new ConfirmDialog(this, confirmEdit);
            confirmDialog.setOnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopProject();
                    gotoEditActivity = true;
                }
            });
            confirmDialog.show();
        } else {
            startEditActivity();
        }
    }

    private void startEditActivity() {
        // Started for a result so that finishCurrent runs when the editor returns.
        EditActivity_.intent(this)
                .projectId(projectInfo.getId())
                .startForResult(UIConstant.REQUEST_EDIT_ACTIVITY);
    }

    @Click
    void mpShareButton() {
        // An active project is shared directly. In any other status the user confirms first, and
        // the share then goes ahead without starting the project.
        if (projectInfo.getStatus() == ModelTags.PROJECT_STATUS_ACTIVATED) {
            ShareActivity_.intent(this)
                    .projectId(projectInfo.getId())
                    .previewURL(projectInfo.getPreviewUrl())
                    .isReportShare(false)
                    .start();
        } else {
            String confirmShare = null;
            if (isPoster) {
                confirmShare = CommonUtil.getString(R.string.confirm_share_poster);
            } else {
                confirmShare = CommonUtil.getString(R.string.confirm_share);
            }
            ConfirmDialog confirmDialog = new ConfirmDialog(this,
                    confirmShare);
            confirmDialog.setOnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ShareActivity_.intent(MyProjectActivity.this)
                            .projectId(projectInfo.getId())
                            .previewURL(projectInfo.getPreviewUrl())
                            .isReportShare(false)
                            .start();
                }
            });
            confirmDialog.show();
        }
    }

    @Click
    void mpStopButton() {
        // CREATED and FINISHED both resume the project without asking. Only stopping needs
        // confirmation.
        switch (projectInfo.getStatus()) {
            case ModelTags.PROJECT_STATUS_CREATED:
                startProject();
                break;
            case ModelTags.PROJECT_STATUS_ACTIVATED:
                String confirmStop = null;
                if (isPoster) {
                    confirmStop = CommonUtil.getString(R.string.confirm_stop_project_poster);
                } else {
                    confirmStop = CommonUtil.getString(R.string.confirm_stop_project);
                }
                ConfirmDialog confirmStopDialog = new ConfirmDialog(this, confirmStop);
                confirmStopDialog.setOnOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A stop alone opens no editor, even after a failed stop for editing.
                        gotoEditActivity = false;
                        stopProject();
                    }
                });
                confirmStopDialog.show();
                break;
            case ModelTags.PROJECT_STATUS_FINISHED:
                startProject();
                break;
            default:
                break;
        }
    }

    @Click
    void mpDeleteButton() {
        // Deletion always asks, with the same text for posters and other projects.
        ConfirmDialog confirmDeleteDialog = new ConfirmDialog(this,
                CommonUtil.getString(R.string.confirm_delete_project));
        confirmDeleteDialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performDeleteButtonClick();
            }
        });
        confirmDeleteDialog.show();
    }

    private void performDeleteButtonClick() {
        // On success the launching intent is returned with EXTRA_NEED_UPDATE set to true, so the
        // result tells the caller its data changed.
        ServerApi.deleteProject(projectInfo.getId())
                .execute(new Response<ResponseData>(ResponseData.class) {
                    @Override
                    public void onSucceed(ResponseData obj) {
                        CommonUtil.toast(R.string.delete_success);
                        Intent data = getIntent().putExtra(UIConstant.EXTRA_NEED_UPDATE, true);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
    }

    private void startProject() {
        ServerApi.resumeProject(projectInfo.getId())
                .execute(new Response<ResponseData>(ResponseData.class) {
                    @Override
                    public void onSucceed(ResponseData obj) {
                        // Local status is updated only after the server accepts. The preview is
                        // then opened with REQUEST_PREVIEW_PROJECT, which is matched by
                        // backFromPreviewProject.
                        projectInfo.setStatus(ModelTags.PROJECT_STATUS_ACTIVATED);
                        setupProjectStatusButton();
                        // Only the fields PreviewProjectActivity receives are copied from the list
                        // entry into a fresh Project.
                        Project project = new Project();
                        project.setId(projectInfo.getId());
                        project.setFuncId(projectInfo.getFuncId());
                        project.setPreviewUrl(projectInfo.getPreviewUrl());
                        project.setStatus(projectInfo.getStatus());
                        project.setThumbnail(projectInfo.getThumbnail());
                        project.setTitle(projectInfo.getTitle());
                        PreviewProjectActivity_.intent(MyProjectActivity.this)
                                .project(project)
                                .startForResult(UIConstant.REQUEST_PREVIEW_PROJECT);
                    }
                });
    }

    private void stopProject() {
        ServerApi.pauseProject(projectInfo.getId())
                .execute(new Response<ResponseData>(ResponseData.class) {
                    @Override
                    public void onSucceed(ResponseData obj) {
                        // Status is set to CREATED even when editing follows, so the button shows
                        // Start if the user returns.
                        projectInfo.setStatus(ModelTags.PROJECT_STATUS_CREATED);
                        setupProjectStatusButton();
                        if (gotoEditActivity) {
                            startEditActivity();
                        }
                    }
                });
    }

    /**
     * The cache value is read but not cleared here. Only a Boolean true ends the screen; null or
     * any other type leaves it open.
     */
    @OnActivityResult(UIConstant.REQUEST_EDIT_ACTIVITY)
    void finishCurrent() {
        Object b = Caches.get(CacheKey.FINISH_ACTIVITY_AFTER_PROJECT_PUBLISHED);
        if (b instanceof Boolean && ((Boolean) b).booleanValue()) {
            // The result carries no data, unlike the delete path, which sends EXTRA_NEED_UPDATE.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Uses the same cache check as finishCurrent, so a preview opened after a start can close this
     * screen too.
     */
    @OnActivityResult(UIConstant.REQUEST_PREVIEW_PROJECT)
    void backFromPreviewProject() {
        Object b = Caches.get(CacheKey.FINISH_ACTIVITY_AFTER_PROJECT_PUBLISHED);
        if (b instanceof Boolean && ((Boolean) b).booleanValue()) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
