// Stand-in for the Umeng social SDK: the WeChat handler (WeChat Moments after setToCircle(true)).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    /**
     * The app id and secret are dropped here, whereas Umeng's handler keeps them for WeChat
     * sign-in and sharing.
     */
    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void setToCircle(boolean toCircle) {
    }

    public void showCompressToast(boolean show) {
    }
}
