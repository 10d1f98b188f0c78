/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): system messages to and from
 * the signed-in user. What the app sends is recorded for its recipient (see QBRemote) and
 * logged; what another user sends reaches the listeners on the main thread.
 */
package com.quickblox.chat;

import android.util.Log;

import com.quickblox.chat.listeners.QBSystemMessageListener;
import com.quickblox.chat.model.QBChatMessage;

import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.SmackException;

public class QBSystemMessagesManager {

    private final QBChatService chatService;
    private final CopyOnWriteArraySet<QBSystemMessageListener> listeners =
            new CopyOnWriteArraySet<QBSystemMessageListener>();

    QBSystemMessagesManager(QBChatService chatService) {
        this.chatService = chatService;
    }

    public void sendSystemMessage(QBChatMessage message) throws SmackException.NotConnectedException {
        if (message.getRecipientId() == null)
            throw new IllegalArgumentException("system message without a recipient id");
        message.setSenderId(chatService.requireUserId());
        chatService.recordSent(message);
    }

    public void addSystemMessageListener(QBSystemMessageListener listener) {
        if (listener != null)
            listeners.add(listener);
    }

    // on the main thread: a system message from another user to the signed-in user
    void deliver(QBChatMessage message) {
        Log.d("QBChat", "system message received " + message);
        for (QBSystemMessageListener listener : listeners)
            listener.processMessage(message);
    }

    void clear() {
        listeners.clear();
    }
}
