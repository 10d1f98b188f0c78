/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): what every video session
 * has. The microphone is not rebuilt: the session's own (local) audio is a flag that is on
 * unless muted.
 */
package com.quickblox.videochat.webrtc;

public abstract class BaseSession {

    private volatile boolean localAudioEnabled = true;

    /** Opens (true) or mutes (false) this side's audio in the session. */
    public void setLocalAudioEnabled(boolean enabled) {
        localAudioEnabled = enabled;
    }

    public boolean isLocalAudioEnabled() {
        return localAudioEnabled;
    }
}
