/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): told of each private chat
 * made, by this side (createdLocally true) or by another user's first message (false).
 */
package com.quickblox.chat.listeners;

import com.quickblox.chat.QBPrivateChat;

public interface QBPrivateChatManagerListener {

    void chatCreated(QBPrivateChat privateChat, boolean createdLocally);
}
