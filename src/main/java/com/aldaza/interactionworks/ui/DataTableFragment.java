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

/**
 * Shows the report table for projectId in a WebView.
 */
@EFragment(R.layout.fragment_data_table)
public class DataTableFragment extends BaseFragment {

    @FragmentArg String projectId;

    @ViewById WebView tableWebView;
    @AfterViews void setupViews() {
        // JavaScript is enabled for the loaded report page.
        tableWebView.getSettings().setJavaScriptEnabled(true);
        tableWebView.setWebViewClient(new WebViewClient(){
            /**
             * Give the host application a chance to take over the control when a new
             * url is about to be loaded in the current WebView. If WebViewClient is not
             * provided, by default WebView will ask ActivityManager to choose the
             * proper handler for the url. If WebViewClient is provided, return true
             * means the host application handles the url, while return false means the
             * current WebView handles the url.
             * This method is not called for requests using the POST "method".
             *
             * @param view The WebView that is initiating the callback.
             * @param url  The url to be loaded.
             * @return True if the host application wants to leave the current WebView
             * and handle the url itself, otherwise return false.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading every link in this same view and returning true keeps navigation inside
                // the fragment instead of handing the URL to another app. POST requests do not
                // pass through here.
                view.loadUrl(url);
                return true;
            }
        });
        String url = ServerApi.getReportTable(projectId).generateUrl(true);
        // The full report URL is written to the debug log.
        Log.d("表格url："+url);
        tableWebView.loadUrl(url);
    }
}
