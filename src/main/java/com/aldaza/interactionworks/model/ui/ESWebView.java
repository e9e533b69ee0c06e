/*
 * Shows a web element as a WebView that loads the proxy's web URL with JavaScript enabled, keeps
 * link navigation inside itself, and calls the page's hideBg script when each load finishes. Touch
 * handling turns a press and release without a drag into a click on the view, while drags go to
 * the WebView for scrolling. The background is transparent, with an edit-style drawable in the
 * selected and focused states for editable elements.
 */
package com.aldaza.interactionworks.model.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Config;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.model.ModelCreator;
import com.aldaza.interactionworks.model.proxy.IMetadataProxy;
import com.aldaza.interactionworks.model.proxy.UIElementProxy;

public class ESWebView extends WebView implements IESView {
    private UIElementProxy elementProxy;
    public static final int INNER_MARGIN = CommonUtil.getDimen(R.dimen.edit_border_width);
    /**
     * True from a press until either a drag passes the touch slop or the release fires the click.
     */
    private boolean clickInner;
    private float downX, downY;

    public UIElementProxy getElementProxy() {
        return elementProxy;
    }

    public void setElementProxy(UIElementProxy elementProxy) {
        this.elementProxy = elementProxy;
    }

    public ESWebView(Context context, UIElementProxy elementProxy) {
        super(context);
        this.elementProxy = elementProxy;
        initView(elementProxy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickInner = true;
                downX = event.getX();
                downY = event.getY();
                // The down event is consumed here and not passed to the WebView.
                return true;
            case MotionEvent.ACTION_MOVE:
                // a drag past the touch slop scrolls the page and is no tap
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    clickInner = false;
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
                if (clickInner) {
                    // A tap ends in performClick, so click listeners receive it; the release is
                    // consumed either way.
                    performClick();
                    clickInner = false;
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public static View constructView(Context context, IMetadataProxy proxy) {
        if (!(proxy instanceof UIElementProxy)) {
            throw new IllegalArgumentException("proxy is not ESElementProxy");
        }
        UIElementProxy webProxy = (UIElementProxy) proxy;
        return new ESWebView(context, webProxy);
    }

    @Override
    public void updateView(IMetadataProxy metadataProxy) {
        UIElementProxy proxy = elementProxy;
        if (metadataProxy instanceof UIElementProxy) {
            proxy = (UIElementProxy) metadataProxy;
        }
        // Reloads the URL even when it has not changed.
        loadUrl(proxy.getWebUrl());
    }


    protected void initView(UIElementProxy proxy) {
        // A text field that holds an http URL is loaded first. The web URL load below comes after
        // the settings and the client are in place.
        if (CommonUtil.isHttpUrl(proxy.getText())) {
            loadUrl(proxy.getText());
        }
        initBackground();
        initWebViewSettings();
        Log.d(Config.HTTP_REQUEST_TAG, "ESWebView load page: "+proxy.getWebUrl());
        loadUrl(proxy.getWebUrl());
    }

    private void initWebViewSettings() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same view and reported as handled, so navigation
                // never leaves it.
                loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished load, including pages reached through links.
                view.loadUrl("javascript:hideBg();");
            }
        });
    }

    private void initBackground() {
        setBackgroundColor(Color.TRANSPARENT);
        GradientDrawable editDrawable = elementProxy.editable() ? ModelCreator.makeEditDrawable(Color.TRANSPARENT) : new GradientDrawable();
        // When canEdit is true, both states share one drawable.
        GradientDrawable normalDrawable = elementProxy.canEdit() ? editDrawable : new GradientDrawable();
        editDrawable.setColor(Color.TRANSPARENT);
        normalDrawable.setColor(Color.TRANSPARENT);
        StateListDrawable bg = new StateListDrawable();
        bg.addState(SELECTED_STATE_SET, editDrawable);
        bg.addState(FOCUSED_STATE_SET, editDrawable);
        bg.addState(EMPTY_STATE_SET, normalDrawable);
        setBackgroundDrawable(bg);
    }
}
