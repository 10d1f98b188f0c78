/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): told of each video-call
 * signaling channel made.
 */
package com.quickblox.chat.listeners;

import com.quickblox.chat.QBSignaling;

public interface QBVideoChatSignalingManagerListener {

    void signalingCreated(QBSignaling signaling, boolean createdLocally);
}
