// Stand-in for the Umeng social SDK: hands out the share and sign-in service; holds the test hooks.
package com.umeng.socialize.controller;

public class UMServiceFactory {

    // {uid, name, avatarUrl} of the platform user that sign-in hands back; null makes it cancel.
    static volatile String[] signInUser;
    static volatile String lastShare;

    /** A service keeps only the content set for its next share, so each call gets a new one. */
    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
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
