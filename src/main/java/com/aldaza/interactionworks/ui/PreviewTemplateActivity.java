/*
 * Shows a template's preview page in a WebView and lets the user start a new project from that
 * template. The action button opens a title dialog, and a non-empty title opens EditActivity with
 * that title and the templateId, started for a result. When EditActivity returns, this screen
 * closes with RESULT_OK if the shared FINISH_ACTIVITY_AFTER_PROJECT_PUBLISHED flag is Boolean
 * true, which lets a publish further down unwind back through SelectTemplateActivity.
 */
package com.aldaza.interactionworks.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Config;
import com.aldaza.interactionworks.common.ViewUtil;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.base.UIConstant;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_preview_template)
public class PreviewTemplateActivity extends BaseActivity {

    @ViewById
    WebView webView;

    /**
     * Must be non-null, because setupViews calls contains on it straight away.
     */
    @Extra
    String previewUrl;

    @Extra
    String templateId;

    @AfterViews
    void setupViews() {

        // Keeps every followed link inside this WebView instead of leaving the app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        ViewUtil.setAppUserAgent(webView);

        Log.d(Config.UI_LOGIC_TAG, "PreviewTemplateActivity.webView.loadUrl url: " + previewUrl);

        // Uses the same separator rule as project previews. For example, .../t becomes
        // .../t?test=1, and .../t?a=1 becomes .../t?a=1&test=1.
        if (previewUrl.contains("?")) {
            webView.loadUrl(previewUrl + "&test=1");
        } else {
            webView.loadUrl(previewUrl + "?test=1");
        }

    }

    @Override
    protected void onActionButtonClick() {

        showDialogToCreateEmptyTemplateProject(templateId);

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setRawContentView(layoutResID);
    }

    /**
     * The dialog stays open on an empty title and shows a hint toast; only a non-empty title moves
     * on and dismisses it.
     */
    private void showDialogToCreateEmptyTemplateProject(final String templateId) {

        final EditProjectTitleDialog dialog = new EditProjectTitleDialog(this);

        dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String projectTitle = dialog.getEditContent();
                if (!TextUtils.isEmpty(projectTitle)) {
                    CommonUtil.hideKeyboard(dialog);
                    // The list flag is raised as soon as a title is accepted, before EditActivity
                    // opens.
                    Caches.put(CacheKey.UPDATE_MY_PROJECT_LIST, true);
                    gotoEditActivity(projectTitle, templateId);
                    dialog.dismiss();
                } else {
                    CommonUtil.toast(R.string.make_a_title_for_project);
                }
            }
        });

        dialog.show();
        // Shows the keyboard straight after the dialog so the title field can be typed into
        // without a tap.
        CommonUtil.showKeyboard(this);
    }

    /**
     * REQUEST_EDIT_ACTIVITY routes the return to finishCurrent below.
     */
    private void gotoEditActivity(String projectTitle, String templateId) {
        EditActivity_.intent(this)
                .title(projectTitle)
                .templateId(templateId)
                .startForResult(UIConstant.REQUEST_EDIT_ACTIVITY);
    }

    /**
     * The cache flag decides, not the result code, and the flag is not cleared here.
     */
    @OnActivityResult(UIConstant.REQUEST_EDIT_ACTIVITY)
    void finishCurrent() {
        // A missing value, a non-Boolean value or false all leave this screen open.
        Object finish = Caches.get(CacheKey.FINISH_ACTIVITY_AFTER_PROJECT_PUBLISHED);
        if (finish instanceof Boolean) {
            if ((Boolean) finish) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

}
