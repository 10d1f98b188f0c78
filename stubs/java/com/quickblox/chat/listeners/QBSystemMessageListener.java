/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): receives system messages,
 * on the main thread.
 */
package com.quickblox.chat.listeners;

import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.model.QBChatMessage;

public interface QBSystemMessageListener {

    void processMessage(QBChatMessage message);

    void processError(QBChatException e, QBChatMessage message);
}
