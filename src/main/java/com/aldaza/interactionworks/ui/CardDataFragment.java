/*
 * Shows a report card page in a web view with JavaScript enabled, keeping followed links inside
 * the view.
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

@EFragment(R.layout.fragment_data)
public class CardDataFragment extends BaseFragment{
    private String TAG = getClass().getSimpleName();

    @ViewById
    WebView cardWebView;

    @FragmentArg
    String cardURL;

    @AfterViews
    void setupViews() {
        cardWebView.getSettings().setJavaScriptEnabled(true);

        cardWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every followed link in this same view instead of handing it to another
                // app.
                view.loadUrl(url);
                return true;
            }
        });
        // Sign only the path part, then re-append the original query string
        String[] params = cardURL.split("\\?");
        // params[0] is the text before the first '?' and params[1] the text after it. The server
        // base comes from the survey.server system property, with a built-in default, and the path
        // is appended to it.
        String urlStr = System.getProperty("survey.server", "http://www.reports.example") + params[0];
        urlStr =  ServerApi.getReportCard(urlStr).generateUrl(true);
        // For a card URL "/a?x=1", the query is added back as the generated URL plus "&x=1".
        urlStr = urlStr + "&" +params[1];

        Log.d("card url : " + urlStr);
        cardWebView.loadUrl(urlStr);
    }
}
