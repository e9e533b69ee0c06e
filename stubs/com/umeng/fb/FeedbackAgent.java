// Stand-in for the Umeng feedback SDK: keeps the app's default conversation and user info in memory.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeedbackAgent {

    // Keyed by conversation id, so a new agent for the same app sees the same conversation.
    private static final Map<String, Conversation> CONVERSATIONS = new ConcurrentHashMap<String, Conversation>();
    // Keyed by the app's package name.
    private static final Map<String, UserInfo> USER_INFOS = new ConcurrentHashMap<String, UserInfo>();

    private final String appKey;

    public FeedbackAgent(Context context) {
        appKey = context.getPackageName();
    }

    public Conversation getDefaultConversation() {
        String id = appKey + "/default";
        Conversation conversation = CONVERSATIONS.get(id);
        if (conversation == null) {
            conversation = new Conversation();
            CONVERSATIONS.put(id, conversation);
        }
        return conversation;
    }

    public void sync() {
        getDefaultConversation().sync(null);
    }

    public UserInfo getUserInfo() {
        UserInfo userInfo = USER_INFOS.get(appKey);
        if (userInfo == null) {
            userInfo = new UserInfo();
            USER_INFOS.put(appKey, userInfo);
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        USER_INFOS.put(appKey, userInfo != null ? userInfo : new UserInfo());
    }

    // The user info is already kept by setUserInfo; there is nothing to upload.
    public void updateUserInfo() {
    }
}
