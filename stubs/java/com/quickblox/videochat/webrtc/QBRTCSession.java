/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): a video call from the
 * signed-in user to its opponents, run in this process. startCall offers the call; each callee
 * that is a known user (a user of the data file: a panel or a monitor) answers it: the session
 * tells its listeners the call was accepted and hands over the callee's remote video track. An
 * unknown callee does not answer. hangUp closes the session; the callee can hang up too
 * (QBRemote.hangUp). Listeners are called on the main thread.
 */
package com.quickblox.videochat.webrtc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quickblox.users.QBUsers;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientVideoTracksCallbacks;
import com.quickblox.videochat.webrtc.view.QBRTCVideoTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Unlike the QuickBlox SDK, which signals the call to the opponents' own devices, this stub
 * answers the call in the same process: after startCall, each opponent that QBUsers.findById knows
 * accepts on the main thread and gets a QBRTCVideoTrack, while an unknown opponent never answers.
 * Either hangUp or the callee's hangUpByOpponent closes the session once, and a closed session
 * cannot be restarted.
 */
public class QBRTCSession extends BaseSession {

    private enum State { NEW, ACTIVE, CLOSED }

    private final QBRTCClient client;
    private final int callerId;
    private final List<Integer> opponents;
    private final QBRTCTypes.QBConferenceType conferenceType;
    private final CopyOnWriteArraySet<QBRTCClientSessionCallbacks> sessionListeners =
            new CopyOnWriteArraySet<QBRTCClientSessionCallbacks>();
    private final CopyOnWriteArraySet<QBRTCClientVideoTracksCallbacks> videoTrackListeners =
            new CopyOnWriteArraySet<QBRTCClientVideoTracksCallbacks>();
    private final List<Integer> acceptedBy = Collections.synchronizedList(new ArrayList<Integer>());
    private volatile State state = State.NEW;

    QBRTCSession(QBRTCClient client, int callerId, List<Integer> opponents, QBRTCTypes.QBConferenceType conferenceType) {
        this.client = client;
        this.callerId = callerId;
        this.opponents = new ArrayList<Integer>(opponents);
        this.conferenceType = conferenceType;
    }

    public Integer getCallerID() {
        return callerId;
    }

    /** True from startCall until the session closes. */
    public boolean isActive() {
        return state == State.ACTIVE;
    }

    public void addSessionCallbacksListener(QBRTCClientSessionCallbacks listener) {
        if (listener != null)
            sessionListeners.add(listener);
    }

    public void addVideoTrackCallbacksListener(QBRTCClientVideoTracksCallbacks listener) {
        if (listener != null)
            videoTrackListeners.add(listener);
    }

    public void startCall(Map<String, String> userInfo) {
        synchronized (this) {
            if (state != State.NEW) {
                Log.w("QBRTCSession", "startCall on a session already " + state);
                return;
            }
            state = State.ACTIVE;
        }
        Map<String, String> offer = userInfo == null ? new HashMap<String, String>() : new HashMap<String, String>(userInfo);
        Log.d("QBRTCSession", "call " + conferenceType + " from " + callerId + " to " + opponents + " userInfo " + offer);
        for (Integer opponent : opponents)
            client.recordOffer(opponent, offer);

        post(new Runnable() {
            @Override
            public void run() {
                for (Integer opponent : opponents) {
                    if (state != State.ACTIVE)
                        return;
                    if (QBUsers.findById(opponent) == null) {
                        Log.d("QBRTCSession", "callee " + opponent + " is not a known user: no answer");
                        continue;
                    }
                    acceptedBy.add(opponent);
                    Log.d("QBRTCSession", "callee " + opponent + " accepted");
                    for (QBRTCClientSessionCallbacks listener : listeners())
                        listener.onCallAcceptByUser(QBRTCSession.this, opponent, new HashMap<String, String>());
                    QBRTCVideoTrack videoTrack = new QBRTCVideoTrack(opponent);
                    for (QBRTCClientVideoTracksCallbacks listener : videoTrackListeners)
                        listener.onRemoteVideoTrackReceive(QBRTCSession.this, videoTrack, opponent);
                }
            }
        });
    }

    public void hangUp(Map<String, String> userInfo) {
        if (!close())
            return;
        Log.d("QBRTCSession", "hang up by " + callerId + " userInfo " + userInfo);
        post(new Runnable() {
            @Override
            public void run() {
                for (QBRTCClientSessionCallbacks listener : listeners())
                    listener.onSessionClosed(QBRTCSession.this);
            }
        });
    }

    // the callee's side hangs up (QBRemote.hangUp)
    boolean hangUpByOpponent() {
        if (state != State.ACTIVE || !close())
            return false;
        final Integer userId;
        synchronized (acceptedBy) {
            userId = acceptedBy.isEmpty() ? opponents.get(0) : acceptedBy.get(0);
        }
        Log.d("QBRTCSession", "hang up by callee " + userId);
        post(new Runnable() {
            @Override
            public void run() {
                for (QBRTCClientSessionCallbacks listener : listeners())
                    listener.onReceiveHangUp(QBRTCSession.this, userId, new HashMap<String, String>());
                for (QBRTCClientSessionCallbacks listener : listeners())
                    listener.onSessionClosed(QBRTCSession.this);
            }
        });
        return true;
    }

    private synchronized boolean close() {
        if (state == State.CLOSED)
            return false;
        state = State.CLOSED;
        client.sessionClosed(this);
        return true;
    }

    // the session's own listeners and the client's, each once
    private Set<QBRTCClientSessionCallbacks> listeners() {
        Set<QBRTCClientSessionCallbacks> all = new LinkedHashSet<QBRTCClientSessionCallbacks>(sessionListeners);
        all.addAll(client.sessionCallbacksListeners());
        return all;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public String toString() {
        return "QBRTCSession{caller=" + callerId + ", opponents=" + opponents + ", state=" + state + "}";
    }
}
