/*
 * Small view helpers: one loads the loading rotate animation, the other tags a WebView's user
 * agent with the app name and version.
 */
package com.aldaza.interactionworks.common;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import com.aldaza.interactionworks.R;

public class ViewUtil {


    public static Animation loadRotateAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.loading);
    }

    public static void setAppUserAgent(WebView webView) {
        String userAgent = webView.getSettings().getUserAgentString();

        String v = CommonUtil.getAppVersion();
        // Appends rather than replaces, so calling this twice on one WebView adds the suffix
        // twice.
        userAgent = userAgent + " " + Config.APP_TAG + v;
        webView.getSettings().setUserAgentString(userAgent);
    }

}
