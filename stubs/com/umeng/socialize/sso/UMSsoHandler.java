// Stand-in for the Umeng social SDK: a platform's share and sign-in handler. The stand-in's
// service needs no handler, so adding one changes nothing.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public void addToSocialSDK() {
    }

    /**
     * The result is dropped here, whereas Umeng's handler uses it to finish the platform sign-in
     * started for that request code.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
