/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): the video of one user in a
 * session. The renderer is not rebuilt: addRenderer records the view the track is drawn into,
 * and the view knows its track.
 */
package com.quickblox.videochat.webrtc.view;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class QBRTCVideoTrack {

    private final int userId;
    private final List<QBRTCSurfaceView> renderers = new ArrayList<QBRTCSurfaceView>();

    public QBRTCVideoTrack(int userId) {
        this.userId = userId;
    }

    /** The user whose video this is. */
    public int getUserId() {
        return userId;
    }

    public void addRenderer(QBRTCSurfaceView view) {
        renderers.add(view);
        view.setVideoTrack(this);
        Log.d("QBRTCVideoTrack", "video of user " + userId + " drawn into " + view);
    }

    @Override
    public String toString() {
        return "QBRTCVideoTrack{userId=" + userId + "}";
    }
}
