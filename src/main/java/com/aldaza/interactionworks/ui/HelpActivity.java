/*
 * Loads the bundled help page into the shared web-view layout. JavaScript stays off, unlike the
 * carousel screen.
 */
package com.aldaza.interactionworks.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the help page that ships in the app's assets.
 */
@EActivity(R.layout.activity_web_view)
public class HelpActivity extends BaseActivity {
    public static final String HELP_URL = "file:///android_asset/help.html";

    @ViewById
    WebView webView;

    @AfterViews
    void setupViews() {
        // Without a WebViewClient, a tapped link would be handed to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(HELP_URL);
    }
}
