/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): video-call types.
 */
package com.quickblox.videochat.webrtc;

public class QBRTCTypes {

    public enum QBConferenceType {
        QB_CONFERENCE_TYPE_VIDEO
    }
}
