/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): the view a video track is
 * drawn into, a plain View (the renderer is not rebuilt). It keeps its scaling type, mirror flag
 * and the track drawn into it.
 */
package com.quickblox.videochat.webrtc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.webrtc.RendererCommon;

public class QBRTCSurfaceView extends View {

    private RendererCommon.ScalingType scalingType;
    private boolean mirror;
    private QBRTCVideoTrack videoTrack;

    public QBRTCSurfaceView(Context context) {
        super(context);
    }

    public QBRTCSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /** The track drawn into this view, or null. */
    public QBRTCVideoTrack getVideoTrack() {
        return videoTrack;
    }

    void setVideoTrack(QBRTCVideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }
}
