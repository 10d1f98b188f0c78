/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): the signed-in user's private
 * chats, one per other user id. A message from a user without a chat here makes one
 * (chatCreated with createdLocally false) before it reaches the chat's listeners.
 */
package com.quickblox.chat;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.listeners.QBPrivateChatManagerListener;
import com.quickblox.chat.model.QBChatMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class QBPrivateChatManager {

    private final QBChatService chatService;
    private final Map<Integer, QBPrivateChat> chats = new HashMap<Integer, QBPrivateChat>();
    private final CopyOnWriteArraySet<QBPrivateChatManagerListener> managerListeners =
            new CopyOnWriteArraySet<QBPrivateChatManagerListener>();

    QBPrivateChatManager(QBChatService chatService) {
        this.chatService = chatService;
    }

    public synchronized QBPrivateChat getChat(int participantId) {
        return chats.get(participantId);
    }

    public QBPrivateChat createChat(int participantId, QBMessageListener<QBPrivateChat> listener) {
        final QBPrivateChat chat;
        synchronized (this) {
            chat = new QBPrivateChat(chatService, participantId);
            chat.addMessageListener(listener);
            chats.put(participantId, chat);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (QBPrivateChatManagerListener managerListener : managerListeners)
                    managerListener.chatCreated(chat, true);
            }
        });
        return chat;
    }

    public void addPrivateChatManagerListener(QBPrivateChatManagerListener listener) {
        if (listener != null)
            managerListeners.add(listener);
    }

    public void removePrivateChatManagerListener(QBPrivateChatManagerListener listener) {
        managerListeners.remove(listener);
    }

    // on the main thread: a message from another user to the signed-in user
    void deliver(QBChatMessage message) {
        int senderId = message.getSenderId();
        QBPrivateChat chat;
        boolean created = false;
        synchronized (this) {
            chat = chats.get(senderId);
            if (chat == null) {
                chat = new QBPrivateChat(chatService, senderId);
                chats.put(senderId, chat);
                created = true;
            }
        }
        if (created) {
            for (QBPrivateChatManagerListener managerListener : managerListeners)
                managerListener.chatCreated(chat, false);
        }
        chat.deliver(message);
    }

    synchronized void clear() {
        chats.clear();
        managerListeners.clear();
    }
}
