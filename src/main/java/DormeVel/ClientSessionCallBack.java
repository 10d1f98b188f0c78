/*
 * The constructor and SetMananger register a receiver that flips the speakerphone on each
 * ACTION_AUDIO_OUTPUT broadcast, and a flag keeps that to one registration until OnDestroy removes
 * it. CurrentSession, set from outside, decides whose accept starts the countdown of
 * App.GetSecound seconds. Hang-up and close both go through EndCall, which remembers the last
 * ended session so one session broadcasts ACTION_END_CALL once. OnDestroy hangs up a session that
 * is still active, stops the countdown and frees the line.
 */
package DormeVel;

import Utils.TimerDown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.seldelio.intercomclient.App;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;

import java.util.Map;

/**
 * Listens to the video sessions of the calls: starts the call countdown when the callee accepts,
 * broadcasts ACTION_END_CALL when the other side hangs up or the session closes, and switches the
 * speakerphone on ACTION_AUDIO_OUTPUT.
 */
public class ClientSessionCallBack implements QBRTCClientSessionCallbacks {

    // the chat partner holding the line; "" when the line is free
    public static String CurrentQBId = "";

    /**
     * The session of the call in progress; events from any other session neither start nor stop
     * the countdown.
     */
    public QBRTCSession CurrentSession;

    private VideoChatManager videoChatManager;
    private TimerDown timerDown;
    /**
     * The last session EndCall handled: a hang-up followed by onSessionClosed for the same session
     * ends the call only once.
     */
    private QBRTCSession endedSession;
    private boolean isAudioOutputRegistered = false;

    BroadcastReceiver audioOutputReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioManager audioManager = (AudioManager) App.GetContext().getSystemService(Context.AUDIO_SERVICE);
            // A toggle that reads the current state and sets the opposite, so two broadcasts bring
            // the speaker back to where it was.
            boolean speakerOn = !audioManager.isSpeakerphoneOn();
            audioManager.setSpeakerphoneOn(speakerOn);
            Log.d("QB_LOG", "ClientSessionCallBack ACTION_AUDIO_OUTPUT speakerphone " + speakerOn);
        }
    };

    public ClientSessionCallBack() {
        Log.d("QB_LOG", "ClientSessionCallBack()");
        RegisterAudioOutput();
    }

    public void SetMananger(VideoChatManager videoChatManager) {
        this.videoChatManager = videoChatManager;
        RegisterAudioOutput();
    }

    @Override
    public void onCallAcceptByUser(QBRTCSession session, Integer userId, Map<String, String> userInfo) {
        Log.d("QB_LOG", "ClientSessionCallBack onCallAcceptByUser userId: " + userId);
        if (session != CurrentSession)
            return;
        // This is a no-op while the flag is set, and it registers again after OnDestroy has
        // removed the receiver.
        RegisterAudioOutput();
        AudioManager audioManager = (AudioManager) App.GetContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(true);

        // Any earlier countdown is stopped first, so only one TimerDown ticks at a time. For
        // example, with 30 seconds it ticks 30 down to 1 and then finishes; with 0 or less no
        // countdown starts.
        StopTimer();
        int seconds = App.GetSecound();
        Log.d("QB_LOG", "ClientSessionCallBack onCallAcceptByUser countdown seconds: " + seconds);
        if (seconds > 0) {
            timerDown = new TimerDown();
            timerDown.Start(seconds);
        }
    }

    @Override
    public void onReceiveHangUp(QBRTCSession session, Integer userId, Map<String, String> userInfo) {
        Log.d("QB_LOG", "ClientSessionCallBack onReceiveHangUp userId: " + userId);
        EndCall(session);
    }

    @Override
    public void onSessionClosed(QBRTCSession session) {
        Log.d("QB_LOG", "ClientSessionCallBack onSessionClosed");
        EndCall(session);
    }

    // once a session: countdown off, session let go, ACTION_END_CALL out
    private void EndCall(QBRTCSession session) {
        if (session == endedSession)
            return;
        endedSession = session;
        // Only the current session stops the countdown and frees CurrentSession; the end of
        // another session still sends the broadcast.
        if (session == CurrentSession) {
            StopTimer();
            CurrentSession = null;
        }
        Log.d("QB_LOG", "ClientSessionCallBack EndCall to--> ACTION_END_CALL");
        App.GetContext().sendBroadcast(new Intent("ACTION_END_CALL"));
    }

    public void ShowMessage(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null message is shown as empty text.
                Toast.makeText(App.GetContext(), msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void OnDestroy() {
        Log.d("QB_LOG", "ClientSessionCallBack OnDestroy");
        StopTimer();
        // Hang up only a session still active; a failure is logged so the rest of the cleanup
        // still runs.
        if (CurrentSession != null && CurrentSession.isActive()) {
            try {
                CurrentSession.hangUp(null);
            } catch (Exception e) {
                Log.e("QB_LOG", "ClientSessionCallBack OnDestroy hangUp error", e);
            }
        }
        CurrentSession = null;
        CurrentQBId = "";
        if (isAudioOutputRegistered) {
            // The flag is cleared before unregistering, and an IllegalArgumentException for a
            // receiver that is not registered is swallowed, so a repeated OnDestroy does not
            // throw.
            isAudioOutputRegistered = false;
            try {
                App.GetContext().unregisterReceiver(audioOutputReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    private void StopTimer() {
        if (timerDown != null) {
            timerDown.Stop();
            timerDown = null;
        }
    }

    private void RegisterAudioOutput() {
        if (!isAudioOutputRegistered) {
            // The flag is set before registering, so a second call never registers the receiver
            // twice.
            isAudioOutputRegistered = true;
            ContextCompat.registerReceiver(App.GetContext(), audioOutputReceiver,
                    new IntentFilter("ACTION_AUDIO_OUTPUT"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }
}
