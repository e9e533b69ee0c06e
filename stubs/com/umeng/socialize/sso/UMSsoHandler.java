// Stand-in for the Umeng social SDK: a platform's share and sign-in handler, registered by platform.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class UMSsoHandler {

    // Shared by every service descriptor.
    static final Map<SHARE_MEDIA, UMSsoHandler> REGISTRY = new ConcurrentHashMap<SHARE_MEDIA, UMSsoHandler>();

    protected SHARE_MEDIA platform;

    protected UMSsoHandler(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    public void addToSocialSDK() {
        REGISTRY.put(platform, this);
    }

    // The stand-in opens no platform app, so there is no answer to take in.
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    int getRequestCode() {
        return 10100 + platform.ordinal();
    }
}
