/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): makes the signed-in user's
 * video sessions (QBRTCSession) and keeps the listeners that hear all of them. The calls are
 * recorded per callee for the other side (com.quickblox.chat.QBRemote).
 */
package com.quickblox.videochat.webrtc;

import android.content.Context;
import android.util.Log;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBWebRTCSignaling;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class QBRTCClient {

    private static QBRTCClient instance;

    private Context context;
    private boolean processingCalls;
    private final CopyOnWriteArraySet<QBRTCClientSessionCallbacks> listeners =
            new CopyOnWriteArraySet<QBRTCClientSessionCallbacks>();
    private final List<QBWebRTCSignaling> signalings = new ArrayList<QBWebRTCSignaling>();
    private final List<QBRTCSession> activeSessions = new ArrayList<QBRTCSession>();
    private final Map<Integer, List<Map<String, String>>> offers = new HashMap<Integer, List<Map<String, String>>>();

    public static synchronized QBRTCClient getInstance(Context context) {
        if (instance == null)
            instance = new QBRTCClient();
        if (context != null)
            instance.context = context;
        return instance;
    }

    public void addSessionCallbacksListener(QBRTCClientSessionCallbacks listener) {
        if (listener != null)
            listeners.add(listener);
    }

    public void removeSessionsCallbacksListener(QBRTCClientSessionCallbacks listener) {
        listeners.remove(listener);
    }

    /** A new session from the signed-in chat user to the opponents; startCall offers it. */
    public QBRTCSession createNewSessionWithOpponents(List<Integer> opponents, QBRTCTypes.QBConferenceType conferenceType) {
        QBUser user = QBChatService.getInstance().getUser();
        if (user == null)
            throw new IllegalStateException("Chat is not logged in");
        if (opponents == null || opponents.isEmpty())
            throw new IllegalArgumentException("no opponents for the session");
        QBRTCSession session = new QBRTCSession(this, user.getId(), opponents, conferenceType);
        synchronized (this) {
            activeSessions.add(session);
        }
        Log.d("QBRTCClient", "new session " + session);
        return session;
    }

    public void prepareToProcessCalls() {
        processingCalls = true;
    }

    public synchronized void addSignaling(QBWebRTCSignaling signaling) {
        if (signaling != null && !signalings.contains(signaling))
            signalings.add(signaling);
    }

    // ---- for com.quickblox.chat.QBRemote, the other side of the calls; not called by the app ----

    /** The callee hangs up the latest session still active; false when there is none. */
    public static boolean remoteHangUp() {
        QBRTCSession session = null;
        QBRTCClient client = instance;
        if (client != null) {
            synchronized (client) {
                for (int i = client.activeSessions.size() - 1; i >= 0 && session == null; i--) {
                    if (client.activeSessions.get(i).isActive())
                        session = client.activeSessions.get(i);
                }
            }
        }
        return session != null && session.hangUpByOpponent();
    }

    /** The userInfo of each call offered to this user, oldest first. */
    public static List<Map<String, String>> remoteCallsTo(int userId) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        QBRTCClient client = instance;
        if (client != null) {
            synchronized (client) {
                List<Map<String, String>> recorded = client.offers.get(userId);
                if (recorded != null) {
                    for (Map<String, String> offer : recorded)
                        list.add(new HashMap<String, String>(offer));
                }
            }
        }
        return list;
    }

    /** Forgets sessions, listeners, signaling and recorded calls. */
    public static synchronized void remoteReset() {
        instance = null;
    }

    // ---- for QBRTCSession ----

    synchronized void recordOffer(int userId, Map<String, String> userInfo) {
        List<Map<String, String>> list = offers.get(userId);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            offers.put(userId, list);
        }
        list.add(userInfo);
    }

    synchronized void sessionClosed(QBRTCSession session) {
        activeSessions.remove(session);
    }

    List<QBRTCClientSessionCallbacks> sessionCallbacksListeners() {
        return new ArrayList<QBRTCClientSessionCallbacks>(listeners);
    }
}
