package Utils;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.seldelio.intercomclient.App;

/**
 * Counts down once a second on the main thread. Each second it broadcasts "ACTION_TICK" with the
 * seconds left as text in "tick" (30, 29 ... 1); at zero it broadcasts "ACTION_TICK_FINISH".
 */
public class TimerDown {
    private Handler handler = new Handler(Looper.getMainLooper());
    private int secondsLeft;

    private Runnable runnableTick = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft <= 0) {
                Log.d("TimerDown", "TimerDown finish");
                Broadcast(new Intent("ACTION_TICK_FINISH"));
                return;
            }
            Intent intent = new Intent("ACTION_TICK");
            intent.putExtra("tick", String.valueOf(secondsLeft));
            Broadcast(intent);
            secondsLeft--;
            handler.postDelayed(runnableTick, 1000);
        }
    };

    /**
     * A countdown still running is dropped first.
     */
    public void Start(int seconds) {
        Log.d("TimerDown", "TimerDown Start " + seconds);
        handler.removeCallbacks(runnableTick);
        secondsLeft = seconds;
        handler.post(runnableTick);
    }

    /**
     * Ends the countdown without a finish broadcast.
     */
    public void Stop() {
        Log.d("TimerDown", "TimerDown Stop");
        handler.removeCallbacks(runnableTick);
    }

    private void Broadcast(Intent intent) {
        intent.setPackage(App.GetContext().getPackageName());
        App.GetContext().sendBroadcast(intent);
    }
}
