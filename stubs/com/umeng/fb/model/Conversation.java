// Stand-in for the Umeng feedback SDK: keeps the user's replies; a sync "sends" them.
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private final List<Reply> replies = new ArrayList<Reply>();

    public synchronized void addUserReply(String content) {
        replies.add(new Reply(content));
    }

    /**
     * Marks the unsent user replies sent, then tells the listener on the main thread: first the
     * replies sent, then the developer replies received (none ever arrive here).
     */
    public synchronized void sync(final SyncListener listener) {
        final List<Reply> sent = new ArrayList<Reply>();
        for (Reply reply : replies) {
            if (!reply.sent) {
                reply.sent = true;
                sent.add(reply);
            }
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSendUserReply(sent);
                listener.onReceiveDevReply(new ArrayList<Reply>());
            }
        });
    }
}
