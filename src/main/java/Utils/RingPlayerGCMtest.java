/*
 * Keeps one shared MediaPlayer for short sounds. StartRing plays the wrong_code sound once,
 * StartRingPushFix starts a player with no data source set, and StopRing stops and releases
 * whichever player exists.
 */
package Utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.seldelio.intercomclient.R;

public class RingPlayerGCMtest {
    static MediaPlayer mp;
    static boolean isPalying;

    public static void StartRing(Context context) {
        isPalying =true;
        if(mp!=null)
            mp.release();
        mp=MediaPlayer.create(context, R.raw.wrong_code);
        mp.start();
    }

    public static void StartRingPushFix(Context context) {
        isPalying =true;
        if(mp!=null)
            mp.release();
        mp= new MediaPlayer();
        mp.start();
    }
    public static void StopRing(){
        if(mp!=null) {
            if(isPalying)
                mp.stop();
            mp.release();
        }
        isPalying =false;
    }
}
