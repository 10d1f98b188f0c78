/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): keeps the listeners for
 * video-call signaling channels. Calls here run in process (QBRTCSession), so no channel is
 * ever made and the listeners are only kept.
 */
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBVideoChatSignalingManagerListener;

import java.util.concurrent.CopyOnWriteArraySet;

public class QBVideoChatWebRTCSignalingManager {

    private final CopyOnWriteArraySet<QBVideoChatSignalingManagerListener> listeners =
            new CopyOnWriteArraySet<QBVideoChatSignalingManagerListener>();

    public void addSignalingManagerListener(QBVideoChatSignalingManagerListener listener) {
        if (listener != null)
            listeners.add(listener);
    }

    public void removeSignalingManagerListener(QBVideoChatSignalingManagerListener listener) {
        listeners.remove(listener);
    }

    void clear() {
        listeners.clear();
    }
}
