// Stand-in for the Umeng social SDK's configuration: the stand-in opens no platform app, so no
// activity result is ever one of its handlers' to take.
package com.umeng.socialize.sso;

public class SsoConfig {

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
