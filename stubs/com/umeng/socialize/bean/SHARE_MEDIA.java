// Stand-in for the Umeng social SDK: the share and sign-in platforms.
package com.umeng.socialize.bean;

import java.util.Locale;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA, SMS;

    /** The platform name sent to the backend, e.g. "qq", "weixin", "sina". */
    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
