// Stand-in for the Umeng social SDK's configuration: finds the handlers added with addToSocialSDK.
package com.umeng.socialize.sso;

public class SsoConfig {

    public UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : UMSsoHandler.REGISTRY.values()) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }
}
