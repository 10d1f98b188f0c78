/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): a one-to-one chat with the
 * user whose id it was made for. What the app sends here is recorded for its recipient (see
 * QBRemote) and logged; what that user sends reaches the message listeners on the main thread.
 */
package com.quickblox.chat;

import android.util.Log;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;

import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.SmackException;

public class QBPrivateChat extends QBChat {

    private final QBChatService chatService;
    private final int participantId;
    private final CopyOnWriteArraySet<QBMessageListener<QBPrivateChat>> messageListeners =
            new CopyOnWriteArraySet<QBMessageListener<QBPrivateChat>>();

    QBPrivateChat(QBChatService chatService, int participantId) {
        this.chatService = chatService;
        this.participantId = participantId;
    }

    public void addMessageListener(QBMessageListener<QBPrivateChat> listener) {
        if (listener != null)
            messageListeners.add(listener);
    }

    @Override
    public void sendMessage(QBChatMessage message) throws SmackException.NotConnectedException {
        message.setSenderId(chatService.requireUserId());
        message.setRecipientId(participantId);
        chatService.recordSent(message);
    }

    void deliver(QBChatMessage message) {
        Log.d("QBChat", "private chat " + participantId + " received " + message);
        for (QBMessageListener<QBPrivateChat> listener : messageListeners)
            listener.processMessage(this, message);
    }

    @Override
    public String toString() {
        return "QBPrivateChat{participant=" + participantId + "}";
    }
}
