/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): a chat with another user.
 */
package com.quickblox.chat;

import com.quickblox.chat.model.QBChatMessage;

import org.jivesoftware.smack.SmackException;

public abstract class QBChat {

    public abstract void sendMessage(QBChatMessage message) throws SmackException.NotConnectedException;
}
