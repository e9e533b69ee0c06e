// Stand-in for the Umeng social SDK: hands out the share and sign-in service; holds the test hooks.
package com.umeng.socialize.controller;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UMServiceFactory {

    private static final Map<String, UMSocialService> SERVICES = new ConcurrentHashMap<String, UMSocialService>();

    // {uid, name, avatarUrl} of the platform user that sign-in hands back; null makes it cancel.
    static volatile String[] signInUser;
    static volatile String lastShare;

    public static UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = SERVICES.get(descriptor);
        if (service == null) {
            service = new UMSocialService();
            SERVICES.put(descriptor, service);
        }
        return service;
    }

    /** Test hook: the user every platform signs in as. A null uid makes sign-in report onCancel. */
    public static void setSignInUser(String uid, String name, String avatarUrl) {
        signInUser = uid == null ? null : new String[] {uid, name, avatarUrl};
    }

    /**
     * Test hook: the last share posted, as "platform: title=..., content=..., targetUrl=...,
     * image=...", or null if none was.
     */
    public static String getLastShare() {
        return lastShare;
    }
}
