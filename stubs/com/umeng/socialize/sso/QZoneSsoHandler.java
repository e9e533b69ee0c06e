// Stand-in for the Umeng social SDK: the QZone handler.
package com.umeng.socialize.sso;

import android.content.Context;

public class QZoneSsoHandler extends UMSsoHandler {

    public QZoneSsoHandler(Context context, String appId, String appKey) {
    }
}
