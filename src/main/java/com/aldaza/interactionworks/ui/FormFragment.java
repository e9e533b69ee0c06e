/*
 * Shows a project's report form in a WebView with JavaScript enabled. The URL is built by
 * ServerApi.getReportForm for projectId, and links opened inside the page load in the same
 * WebView.
 */
package com.aldaza.interactionworks.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.ui.base.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_form)
public class FormFragment extends BaseFragment {

    @ViewById
    WebView formWebView;

    @FragmentArg
    String projectId;

    @AfterViews
    void setupViews() {
        formWebView.getSettings().setJavaScriptEnabled(true);

        formWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView.
                webview.loadUrl(url);
                return true;
            }
        });

        String url = ServerApi.getReportForm(projectId).generateUrl(false);
        Log.d("图表url：" + url);
        formWebView.loadUrl(url);
    }
}
