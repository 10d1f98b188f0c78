/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): the chat connection of this
 * process. login signs a user of the data file in (login and password as backend.BackendData
 * holds them); while signed in, the private chat and system message managers send as that user
 * and receive what other users send to it (QBRemote plays them). Callbacks come on the main
 * thread. The configuration calls are kept and do nothing more.
 */
package com.quickblox.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.SmackException;

/**
 * Signs a user in by matching the login, the password and any given id against QBUsers in this
 * process, where the QuickBlox SDK opens a connection to its chat server. Messages the app sends
 * are only stored per recipient id, not transmitted.
 */
public class QBChatService {

    private static QBChatService instance;
    /**
     * These fields, configurationBuilder and reconnectionAllowed are only stored, and nothing in
     * this stub reads them. The SDK applies such settings to its connection.
     */
    private static int defaultAutoSendPresenceInterval;
    private static ConfigurationBuilder configurationBuilder;

    private volatile QBUser user;
    private boolean reconnectionAllowed;
    private final QBPrivateChatManager privateChatManager = new QBPrivateChatManager(this);
    private final QBSystemMessagesManager systemMessagesManager = new QBSystemMessagesManager(this);
    private final QBVideoChatWebRTCSignalingManager signalingManager = new QBVideoChatWebRTCSignalingManager();
    private final Map<Integer, List<QBChatMessage>> sent = new HashMap<Integer, List<QBChatMessage>>();

    public static class ConfigurationBuilder {
        private boolean keepAlive;

        public ConfigurationBuilder setKeepAlive(boolean keepAlive) {
            this.keepAlive = keepAlive;
            return this;
        }
    }

    public static synchronized QBChatService getInstance() {
        if (instance == null)
            instance = new QBChatService();
        return instance;
    }

    public static void setDefaultAutoSendPresenceInterval(int seconds) {
        defaultAutoSendPresenceInterval = seconds;
    }

    public static void setConfigurationBuilder(ConfigurationBuilder builder) {
        configurationBuilder = builder;
    }

    public void setReconnectionAllowed(boolean allowed) {
        reconnectionAllowed = allowed;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    /** The signed-in user, or null. */
    public QBUser getUser() {
        return user;
    }

    public void login(final QBUser qbUser, final QBEntityCallback<QBUser> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                QBResponseException error = null;
                synchronized (QBChatService.this) {
                    QBUser known = qbUser == null ? null : QBUsers.findByLogin(qbUser.getLogin());
                    if (user != null) {
                        error = new QBResponseException("You have already logged in chat");
                    } else if (known == null || qbUser.getPassword() == null
                            || !qbUser.getPassword().equals(known.getPassword())) {
                        error = new QBResponseException("Unauthorized: login or password incorrect");
                    } else if (qbUser.getId() != null && !qbUser.getId().equals(known.getId())) {
                        error = new QBResponseException("Unauthorized: user id " + qbUser.getId() + " is not " + qbUser.getLogin());
                    } else {
                        qbUser.setId(known.getId());
                        user = known;
                    }
                }
                if (error != null) {
                    Log.d("QBChat", "login refused: " + error.getMessage());
                    if (callback != null)
                        callback.onError(error);
                } else {
                    Log.d("QBChat", "login " + user);
                    if (callback != null)
                        callback.onSuccess(qbUser, new Bundle());
                }
            }
        });
    }

    public void logout(final QBEntityCallback<Void> callback) {
        final boolean wasLoggedIn;
        synchronized (this) {
            wasLoggedIn = user != null;
            user = null;
        }
        Log.d("QBChat", "logout");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null)
                    return;
                if (wasLoggedIn)
                    callback.onSuccess(null, new Bundle());
                else
                    callback.onError(new QBResponseException("You have not logged in chat"));
            }
        });
    }

    /** Drops the connection's chats and listeners. */
    public void destroy() {
        synchronized (this) {
            user = null;
        }
        privateChatManager.clear();
        systemMessagesManager.clear();
        signalingManager.clear();
    }

    public QBPrivateChatManager getPrivateChatManager() {
        return privateChatManager;
    }

    public QBSystemMessagesManager getSystemMessagesManager() {
        return systemMessagesManager;
    }

    public QBVideoChatWebRTCSignalingManager getVideoChatWebRTCSignalingManager() {
        return signalingManager;
    }

    int requireUserId() throws SmackException.NotConnectedException {
        QBUser current = user;
        if (current == null)
            throw new SmackException.NotConnectedException("not logged in to chat");
        return current.getId();
    }

    /**
     * Keeps each sent message in memory under its recipient id so that sentTo can hand back copies
     * later. The SDK delivers the message over the network instead.
     */
    void recordSent(QBChatMessage message) {
        synchronized (sent) {
            List<QBChatMessage> list = sent.get(message.getRecipientId());
            if (list == null) {
                list = new ArrayList<QBChatMessage>();
                sent.put(message.getRecipientId(), list);
            }
            list.add(message);
        }
        Log.d("QBChat", "sent to " + message.getRecipientId() + ": " + message);
    }

    List<QBChatMessage> sentTo(int recipientId) {
        synchronized (sent) {
            List<QBChatMessage> list = sent.get(recipientId);
            return list == null ? new ArrayList<QBChatMessage>() : new ArrayList<QBChatMessage>(list);
        }
    }

    void clearSent() {
        synchronized (sent) {
            sent.clear();
        }
    }
}
