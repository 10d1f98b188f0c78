package DormeVel;

import android.content.Context;
import android.util.Log;

import com.quickblox.videochat.webrtc.BaseSession;

public class QBManager {

    public static Context context;

    /**
     * Push-to-talk: this side's audio in the session is open while the button is held
     * (mute false) and muted when it is let go (mute true).
     */
    public static void PTTPress(BaseSession session, int userId, boolean mute) {
        Log.d("QB_LOG", "QBManager PTTPress userId: " + userId + " mute: " + mute);
        session.setLocalAudioEnabled(!mute);
    }
}
