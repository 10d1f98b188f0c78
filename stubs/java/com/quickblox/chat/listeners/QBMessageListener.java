/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): receives the messages of a
 * chat, on the main thread.
 */
package com.quickblox.chat.listeners;

import com.quickblox.chat.QBChat;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.model.QBChatMessage;

public interface QBMessageListener<T extends QBChat> {

    void processMessage(T chat, QBChatMessage message);

    void processError(T chat, QBChatException e, QBChatMessage message);
}
