/*
 * Runs a repeating sign-in check on the main looper: onCreate stores the context and posts the
 * first check 30 s ahead, and each check notifies the registered PingFailedListeners only when the
 * chat service reports it is signed out. Each run then posts itself again, so once started the
 * check repeats for as long as the process lives. A listener added through addPingListener at any
 * time is seen from the next run on.
 */
package DormeVel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quickblox.chat.QBChatService;

import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smackx.ping.PingFailedListener;

/**
 * Checks every 30 seconds that the chat service is still signed in, and tells the ping listeners
 * when it is not.
 */
public class ChatPingAlarmManager {

    /**
     * 30 * 1000 = 30000 ms between checks.
     */
    private static final long PING_INTERVAL = 30 * 1000;

    private static ChatPingAlarmManager instance;
    private static Context context;

    /**
     * Being copy-on-write, the set lets a listener be added while a check iterates it without
     * disturbing that loop; adding the same listener twice keeps one entry, so it is told once per
     * failed check.
     */
    private final CopyOnWriteArraySet<PingFailedListener> pingFailedListeners = new CopyOnWriteArraySet<PingFailedListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isLoggedIn = QBChatService.getInstance().isLoggedIn();
            Log.d("QB_LOG", "ChatPingAlarmManager ping isLoggedIn: " + isLoggedIn);
            if (!isLoggedIn) {
                for (PingFailedListener listener : pingFailedListeners)
                    listener.pingFailed();
            }
            // Reposting happens after a failed check too, so the loop keeps running while signed
            // out.
            handler.postDelayed(this, PING_INTERVAL);
        }
    };

    public static synchronized void onCreate(Context ctx) {
        context = ctx;
        getInstanceFor().Schedule();
    }

    public static synchronized ChatPingAlarmManager getInstanceFor() {
        if (instance == null)
            instance = new ChatPingAlarmManager();
        return instance;
    }

    public void addPingListener(PingFailedListener listener) {
        if (listener != null)
            pingFailedListeners.add(listener);
    }

    private void Schedule() {
        // Removing a pending check first means a second onCreate restarts the 30 s wait instead of
        // running two loops side by side.
        handler.removeCallbacks(pingRunnable);
        handler.postDelayed(pingRunnable, PING_INTERVAL);
    }
}
