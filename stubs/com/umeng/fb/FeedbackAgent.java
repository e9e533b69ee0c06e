// Stand-in for the Umeng feedback SDK: keeps the app's default conversation and user info in memory.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

    // Static, so a new agent sees what an earlier one kept.
    private static final Conversation CONVERSATION = new Conversation();
    private static UserInfo userInfo = new UserInfo();

    public FeedbackAgent(Context context) {
    }

    public Conversation getDefaultConversation() {
        return CONVERSATION;
    }

    // No developer replies ever arrive, and the user's replies are sent by Conversation.sync.
    public void sync() {
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        FeedbackAgent.userInfo = userInfo;
    }

    // The user info is already kept by setUserInfo; there is nothing to upload.
    public void updateUserInfo() {
    }
}
