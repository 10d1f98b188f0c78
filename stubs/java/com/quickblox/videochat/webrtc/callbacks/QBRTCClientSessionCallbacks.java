/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): told what happens to a video
 * session, on the main thread. A listener added to the client hears every session; one added to a
 * session hears that session; one added to both hears each event once.
 */
package com.quickblox.videochat.webrtc.callbacks;

import com.quickblox.videochat.webrtc.QBRTCSession;

import java.util.Map;

public interface QBRTCClientSessionCallbacks {

    /** The callee answered the call. */
    void onCallAcceptByUser(QBRTCSession session, Integer userId, Map<String, String> userInfo);

    /** The callee hung up; onSessionClosed follows. */
    void onReceiveHangUp(QBRTCSession session, Integer userId, Map<String, String> userInfo);

    /** The session ended, hung up by either side. */
    void onSessionClosed(QBRTCSession session);
}
