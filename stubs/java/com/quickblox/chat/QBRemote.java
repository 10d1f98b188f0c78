/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): the other side. The panels,
 * doormen and other monitors are not in this process; a run or a test plays them here: a message
 * from a user id to the signed-in user, the callee hanging up the current video session, and
 * what the app sent to each user (chat and system messages, video calls offered).
 */
package com.quickblox.chat;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;

import java.util.List;
import java.util.Map;

public final class QBRemote {

    private QBRemote() {
    }

    /** A private chat message from fromUserId to the signed-in user (delivered on the main thread). */
    public static void sendMessage(int fromUserId, String body, Map<String, String> properties) {
        sendMessage(fromUserId, body, properties, false);
    }

    /** As sendMessage; delayed marks a message the service kept while the user was away. */
    public static void sendMessage(int fromUserId, String body, Map<String, String> properties, boolean delayed) {
        final QBChatMessage message = incoming(fromUserId, body, properties, delayed);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (signedIn(message))
                    QBChatService.getInstance().getPrivateChatManager().deliver(message);
            }
        });
    }

    /** A system message from fromUserId to the signed-in user (delivered on the main thread). */
    public static void sendSystemMessage(int fromUserId, String body, Map<String, String> properties) {
        final QBChatMessage message = incoming(fromUserId, body, properties, false);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (signedIn(message))
                    QBChatService.getInstance().getSystemMessagesManager().deliver(message);
            }
        });
    }

    /** The messages the app sent to this user id, oldest first. */
    public static List<QBChatMessage> getMessagesTo(int userId) {
        return QBChatService.getInstance().sentTo(userId);
    }

    /** The userInfo of each video call the app offered to this user id, oldest first. */
    public static List<Map<String, String>> getCallsTo(int userId) {
        return QBRTCClient.remoteCallsTo(userId);
    }

    /** The callee hangs up the current video session; false when no session is active. */
    public static boolean hangUp() {
        return QBRTCClient.remoteHangUp();
    }

    /** Signs out and forgets chats, listeners, sessions and recordings (e.g. between tests). */
    public static void reset() {
        QBChatService.getInstance().destroy();
        QBChatService.getInstance().clearSent();
        QBRTCClient.remoteReset();
    }

    private static QBChatMessage incoming(int fromUserId, String body, Map<String, String> properties, boolean delayed) {
        QBUser user = QBChatService.getInstance().getUser();
        if (user == null)
            throw new IllegalStateException("nobody is signed in to the chat");
        if (QBUsers.findById(fromUserId) == null)
            throw new IllegalArgumentException("user " + fromUserId + " is not in the data file");
        QBChatMessage message = new QBChatMessage();
        message.setBody(body);
        if (properties != null) {
            for (Map.Entry<String, String> property : properties.entrySet())
                message.setProperty(property.getKey(), property.getValue());
        }
        message.setSenderId(fromUserId);
        message.setRecipientId(user.getId());
        message.setDelayed(delayed);
        Log.d("QBRemote", "user " + fromUserId + " sends " + message);
        return message;
    }

    private static boolean signedIn(QBChatMessage message) {
        QBUser user = QBChatService.getInstance().getUser();
        if (user == null || !user.getId().equals(message.getRecipientId())) {
            Log.w("QBRemote", "recipient no longer signed in, message dropped: " + message);
            return false;
        }
        return true;
    }
}
