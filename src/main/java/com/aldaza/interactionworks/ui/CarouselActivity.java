/*
 * Opens the url extra in a WebView with JavaScript enabled and the app's user agent. Setting a
 * plain WebViewClient keeps followed links inside this view instead of handing them to a browser.
 */
package com.aldaza.interactionworks.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.ViewUtil;
import com.aldaza.interactionworks.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the link of a Playground carousel item.
 */
@EActivity(R.layout.activity_web_view)
public class CarouselActivity extends BaseActivity {

    @Extra
    String url;

    @ViewById
    WebView webView;

    @AfterViews
    void setupViews() {
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        ViewUtil.setAppUserAgent(webView);
        // AndroidAnnotations injects the extra before the @AfterViews method runs, so url is
        // already set here.
        webView.loadUrl(url);
    }
}
