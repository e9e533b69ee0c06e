// Stand-in for the Umeng social service: a share is only recorded (UMServiceFactory.getLastShare);
// sign-in returns the user set by UMServiceFactory.setSignInUser.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.SsoConfig;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

    private final SsoConfig config = new SsoConfig();
    private BaseShareContent shareMedia;

    UMSocialService() {
    }

    public SsoConfig getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent shareMedia) {
        this.shareMedia = shareMedia;
    }

    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        // The app passes no listener, so there is no one to tell the outcome.
        UMServiceFactory.lastShare = platform + ": " + shareMedia;
    }

    /**
     * Sign-in never shows the platform's own screen in this stub, unlike the Umeng SDK, which
     * signs in through the platform's app or web page; here the listener is told once the main
     * looper next runs, with a token built from the uid.
     */
    public void doOauthVerify(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.UMAuthListener listener) {
        final String[] user = UMServiceFactory.signInUser;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (user == null) {
                    listener.onCancel(platform);
                } else {
                    Bundle value = new Bundle();
                    value.putString("uid", user[0]);
                    value.putString("access_token", "token-" + user[0]);
                    listener.onComplete(value, platform);
                }
            }
        });
    }

    public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.UMDataListener listener) {
        final String[] user = UMServiceFactory.signInUser;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                if (user == null) {
                    listener.onComplete(-1, null);
                    return;
                }
                String name = user[1] != null ? user[1] : "";
                String avatarUrl = user[2] != null ? user[2] : "";
                Map<String, Object> info = new HashMap<String, Object>();
                if (platform == SHARE_MEDIA.WEIXIN) {
                    info.put("nickname", name);
                    info.put("headimgurl", avatarUrl);
                } else {
                    info.put("screen_name", name);
                    info.put("profile_image_url", avatarUrl);
                }
                listener.onComplete(200, info);
            }
        });
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
