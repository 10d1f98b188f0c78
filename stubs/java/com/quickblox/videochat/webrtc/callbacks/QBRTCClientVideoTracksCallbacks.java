/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): handed the video tracks of a
 * session, on the main thread.
 */
package com.quickblox.videochat.webrtc.callbacks;

import com.quickblox.videochat.webrtc.BaseSession;
import com.quickblox.videochat.webrtc.view.QBRTCVideoTrack;

public interface QBRTCClientVideoTracksCallbacks {

    void onLocalVideoTrackReceive(BaseSession session, QBRTCVideoTrack videoTrack);

    void onRemoteVideoTrackReceive(BaseSession session, QBRTCVideoTrack videoTrack, Integer userId);
}
