/*
 * Displays a project's hosted preview page in a WebView and lets the user activate the project
 * from there. setupViews sets up the toolbar for one of three cases: a plain preview, an activated
 * project, or a project not yet activated. It then starts checkHandler, which polls PicUploader
 * once a second for up to ten seconds before loading the page. The activated case with the action
 * button shown loads the bare preview URL, and the other cases load it with test=1 appended.
 * Activation goes through ServerApi and sets cache flags that the calling screens read when this
 * one returns.
 */
package com.aldaza.interactionworks.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Config;
import com.aldaza.interactionworks.common.PicUploader;
import com.aldaza.interactionworks.common.ViewUtil;
import com.aldaza.interactionworks.model.ModelTags;
import com.aldaza.interactionworks.model.data.Project;
import com.aldaza.interactionworks.server.Response;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.server.response.ResponseData;
import com.aldaza.interactionworks.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a project's preview page in a WebView. PROJECT_STATUS_ACTIVATED is the value showShare()
 * sets after activation, and it switches the screen into share mode. Any other status offers
 * the action button, which activates the project.
 */
@EActivity
public class PreviewProjectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_project);
    }

    @ViewById
    WebView webView;

    @ViewById
    TextView toolBarTitle;

    @ViewById
    TextView actionButton;

    @ViewById
    ImageButton shareButton;

    /**
     * May be null; setupViews and onBackPressed check for it, while the polling, loading,
     * activation and share paths assume it is present.
     */
    @Extra
    Project project;

    /**
     * When true, the page is a plain preview: the action button is hidden and the page always
     * loads with test=1, whatever the status.
     */
    @Extra
    boolean hideActionButton;

    /**
     * Every layout is routed to BaseActivity.setRawContentView instead of the default
     * setContentView path.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setRawContentView(layoutResID);
    }

    @AfterViews
    void setupViews() {

        // Without a project, setupViews shows no loading dialog, starts no polling and loads no
        // page, but the activity stays open.
        if (project == null) {
            CommonUtil.toast(R.string.cannot_find_project);
            return;
        }

        // Only loadPreviewPage or loadFinallyPage hide this dialog, so it stays up until polling
        // ends, which can take up to about ten seconds.
        CommonUtil.showLoadingDialog(this);
        if (hideActionButton) {
            // INVISIBLE keeps the button's layout space, unlike the GONE used elsewhere on this
            // screen.
            actionButton.setVisibility(View.INVISIBLE);
            toolBarTitle.setText(R.string.preview);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            // ACTIVATED goes straight to share mode. Any other status keeps the action button so
            // the project can be activated first.
            switch (project.getStatus()) {
                case ModelTags.PROJECT_STATUS_ACTIVATED:
                    showShare();
                    break;
                default:
                    toolBarTitle.setText(R.string.previewing_active_to_share);
                    shareButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Loads every followed link inside this WebView; returning true tells the WebView that the
        // app handled the navigation.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                // After each page finishes, calls the page's own clearStatus() function. This
                // relies on JavaScript being enabled below, which happens before any page can
                // load.
                view.loadUrl("javascript:clearStatus();");
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load fetch from the network instead of using a cached copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        ViewUtil.setAppUserAgent(webView);

        // The message is queued, so the first upload check runs only after setupViews returns.
        checkHandler.sendEmptyMessage(CHECK_UPLOAD_FINISH_MSG);

        Log.d(Config.HTTP_REQUEST_TAG, " preview url: " + project.getPreviewUrl());
    }

    /**
     * Grows by 1000 on each retry and is never reset, so each activity instance gets a single
     * ten-second budget.
     */
    protected long totalDelayTime = 0;
    public static final int CHECK_UPLOAD_FINISH_MSG = 100;
    /**
     * With 1000 ms steps, totalDelayTime goes 0, 1000, ... 10000. The check that finds 10000 no
     * longer passes the < test and loads the page anyway, so there are at most ten delayed
     * retries.
     */
    public static final int DELAY_MILLIS = 10 * 1000;
    // Polls every second until image uploads finish or DELAY_MILLIS has passed, then loads the page
    private Handler checkHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_UPLOAD_FINISH_MSG:

                    if (PicUploader.isUploadElementImageFinished()) {
                        // Plain previews and unactivated projects get the test page. Only an
                        // activated project shown with the action button gets the bare URL.
                        if (hideActionButton || project.getStatus() != ModelTags.PROJECT_STATUS_ACTIVATED) {
                            loadPreviewPage();
                        } else {
                            loadFinallyPage();
                        }
                    } else if (totalDelayTime < DELAY_MILLIS) {
                        sendEmptyMessageDelayed(CHECK_UPLOAD_FINISH_MSG, 1000);
                        totalDelayTime += 1000;
                    } else {
                        // Timeout path: it makes the same choice as the finished path, even though
                        // uploads may still be running.
                        if (hideActionButton || project.getStatus() != ModelTags.PROJECT_STATUS_ACTIVATED) {
                            loadPreviewPage();
                        } else {
                            loadFinallyPage();
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Picks the separator from whether a query already exists. For example, .../p?id=5 becomes
     * .../p?id=5&test=1, and .../p becomes .../p?test=1.
     */
    private void loadPreviewPage() {

        CommonUtil.hideLoadingDialog();
        if (project.getPreviewUrl().contains("?")) {
            webView.loadUrl(project.getPreviewUrl() + "&test=1");
        } else {
            webView.loadUrl(project.getPreviewUrl() + "?test=1");
        }
    }


    /**
     * Loads the preview URL unchanged. It is reached from polling for activated projects and after
     * a successful activation.
     */
    private void loadFinallyPage() {
        CommonUtil.hideLoadingDialog();
        webView.loadUrl(project.getPreviewUrl());
    }

    @Override
    public void onBackPressed() {
        // A missing project counts as PROJECT_STATUS_CREATED, so leaving a screen that has no
        // project takes the non-activated branch.
        int status = project == null ? ModelTags.PROJECT_STATUS_CREATED : project.getStatus();

        // Sets the cache flag so the screens that started this one finish too once they see
        // RESULT_OK; a preview left without a publish clears it.
        if (status == ModelTags.PROJECT_STATUS_ACTIVATED) {
            Caches.put(CacheKey.FINISH_ACTIVITY_AFTER_PROJECT_PUBLISHED, true);
            // The status reads ACTIVATED either because the project arrived activated or because
            // showShare set it after activation in this session.
            setResult(RESULT_OK);
            finish();
        } else {
            Caches.put(CacheKey.FINISH_ACTIVITY_AFTER_PROJECT_PUBLISHED, false);
            super.onBackPressed();
        }
    }

    @Override
    protected void onActionButtonClick() {
        CommonUtil.showLoadingDialog(this);
        ServerApi.activeProject(project.getId()).execute(new Response<ResponseData>(ResponseData.class) {
            @Override
            public void onSucceed(ResponseData obj) {
                CommonUtil.hideLoadingDialog();
                CommonUtil.toast(R.string.active_project_success);

                // Both flags are set on success, so the callers that check
                // FINISH_ACTIVITY_AFTER_PROJECT_PUBLISHED on return will close.
                Caches.put(CacheKey.UPDATE_MY_PROJECT_LIST, true);
                Caches.put(CacheKey.FINISH_ACTIVITY_AFTER_PROJECT_PUBLISHED, true);

                // Reloads the page without test=1, then showShare marks the local Project as
                // activated so onBackPressed returns RESULT_OK.
                loadFinallyPage();
                showShare();
            }
        });

    }

    /**
     * Changes the status on the Project extra itself, so later checks in checkHandler and
     * onBackPressed treat the project as activated. It also swaps the action button for the share
     * button.
     */
    private void showShare() {
        project.setStatus(ModelTags.PROJECT_STATUS_ACTIVATED);
        toolBarTitle.setText(R.string.actived_please_share);
        shareButton.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
    }

    @Click
    void shareButton() {
        ShareActivity_.intent(this)
                .projectId(project.getId())
                .previewURL(project.getPreviewUrl())
                .isReportShare(false)
                .start();
    }
}
