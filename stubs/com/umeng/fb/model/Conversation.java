// Stand-in for the Umeng feedback SDK: keeps the user's replies; a sync "sends" them.
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private final List<Reply> unsent = new ArrayList<Reply>();

    public void addUserReply(String content) {
        unsent.add(new Reply(content));
    }

    /**
     * Sends the replies added since the last sync, then tells the listener on the main thread:
     * first the replies sent, then the developer replies received (none ever arrive here).
     */
    public void sync(final SyncListener listener) {
        final List<Reply> sent = new ArrayList<Reply>(unsent);
        unsent.clear();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSendUserReply(sent);
                listener.onReceiveDevReply(new ArrayList<Reply>());
            }
        });
    }
}
