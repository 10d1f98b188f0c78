/*
 * Plays the ring sound through one shared MediaPlayer: StartRing loops it until StopRing is
 * called, and StartRingShort plays it once. Each start releases the previous player first, so only
 * one ring plays at a time. StartRing and StopRing also clear all of the app's notifications.
 */
package Utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.seldelio.intercomclient.App;
import com.seldelio.intercomclient.R;

public class RingPlayer {
    static MediaPlayer mp;
    /**
     * Set by both start methods and cleared by StopRing. It is not reset when a short ring ends on
     * its own.
     */
    static boolean isPalying;
    static int startRingShortCount;

    public static void StartRing(Context context) {
        MyNotificationManager.removeAllNotificationsDo(App.GetContext());
        isPalying =true;
        if(mp!=null)
            mp.release();
        mp=MediaPlayer.create(context, R.raw.ring);
        mp.setLooping(true);
        mp.start();
    }

    public static void StartRingShort(Context context) {
        startRingShortCount = 0;
        isPalying =true;
        if(mp!=null) {
            if (mp.isPlaying())
                mp.stop();
            mp.release();
        }
        mp=MediaPlayer.create(context, R.raw.ring);
        mp.setLooping(false);
        mp.start();
    }

    public static void StopRing(){
        MyNotificationManager.removeAllNotificationsDo(App.GetContext());
        if(mp!=null) {
            if(isPalying)
                mp.stop();
            mp.release();
            mp=null;
        }
        isPalying =false;
    }
}
