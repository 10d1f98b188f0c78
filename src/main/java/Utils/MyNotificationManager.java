/*
 * Builds and posts high-priority notifications that reopen the app, and removes them again, either
 * at once or after a delay. Each Show call picks a notification number and wraps the launch intent
 * in a PendingIntent keyed by that number. On Android O and above it makes sure the channel named
 * by id exists, then builds the notification with NotificationCompat and posts it. Free numbers
 * are found by probing for existing PendingIntents, so the number range of one guest index can
 * hold several notifications at once. Removal goes through cancelAll, which clears every
 * notification of the app, and the delayed forms post that work to the main looper.
 */
package Utils;

import Fragments.GuestsDoorCodesFragment;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.seldelio.intercomclient.MainActivity;
import com.seldelio.intercomclient.R;

public class MyNotificationManager {
    public static NotificationManager manager;
    /**
     * Serves as the notification channel id. In the Intent-based Show on Android O and above it is
     * also the notification tag.
     */
    public static String id = "intercomclient";

    /**
     * Posts a notification whose tap opens MainActivity with action, guestIx, message, title and
     * an isNotification flag of true, plus date when date is non-empty. date must not be null,
     * because equals is called on it. The number comes from the guest's range, e.g. guestIx 3
     * probes 30 through 40. message becomes the notification's title and title its body text.
     */
    public static void Show(Context context, String title, String message,int guestIx,int action,String date) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("guestIx", guestIx);
        intent.putExtra("message", message);
        intent.putExtra("title", title);
        intent.putExtra("isNotification", true);
        if(!date.equals("")) intent.putExtra("date", date);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and hands it the
        // new intent, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int notficationNumber = getNotificationNumber(context, guestIx);
        // FLAG_CANCEL_CURRENT drops any older PendingIntent with the same number and matching
        // intent, so the extras just set replace the old ones. The PendingIntent created here is
        // what isNotificationVisible later finds.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notficationNumber, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int iconSrc=getNotificationIcon();
        Bitmap bitmapOriginal= BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);;



        Resources res = context.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel is created only once, and its name is the title of the notification that
            // created it. Later calls leave the existing channel as it is.
            if (manager.getNotificationChannel(id) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableVibration(true);
                manager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(getNotificationIcon())
                    .setLargeIcon(bitmapOriginal)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentTitle(message)
                    .setContentText(title);
            builder.setChannelId(id);
            Notification notification = builder.build();
            // Posting with the number of a shown notification replaces it. getNotificationNumber
            // avoids this by picking a number with no live PendingIntent, falling back to the
            // range's first number when all eleven are in use.
            manager.notify(notficationNumber,notification);

        } else {


            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(getNotificationIcon())
                    .setLargeIcon(bitmapOriginal)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentTitle(message)
                    .setContentText(title);
            Notification notification = builder.build();
            manager.notify(notficationNumber, notification);


        }
        // While the guest door codes screen is on top, the notification just posted is cleared
        // three seconds later, together with every other notification of the app.
        if(GuestsDoorCodesFragment.isOnTop && GuestsDoorCodesFragment.guestsDoorCodesFragment!=null){
            MyNotificationManager.removeAllNotificationsDelay(context);
        }
    }

    /**
     * Posts a notification that launches the caller's intent, taking its number from guest range 0
     * (0 through 10). On Android O and above the channel gets a notification sound, and the
     * builder adds a 100 ms vibration, a blue light blinking 3000 ms on and 3000 ms off, and
     * maximum priority. Below O a plain high-priority notification is posted.
     */
    public static void Show(Context context, String title, String message,Intent intent) {
        int notficationNumber = getNotificationNumber(context,0);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notficationNumber, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int iconSrc=getNotificationIcon();
        Bitmap bitmapOriginal= BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);;
        Uri uri = Uri.parse("android.resource://"
                + context.getApplicationContext().getPackageName() + "/2131558400");
        message.equals("");


        Resources res = context.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // The sound is attached only when this call creates the channel. If the other Show
                // created the channel first, it keeps the sound it was created with, because a
                // channel's sound cannot be changed after creation.
                if (manager.getNotificationChannel(id) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableVibration(true);
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                notificationChannel.setSound(uri, attributes); // This is IMPORTANT

                manager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(getNotificationIcon())
                    .setLargeIcon(bitmapOriginal)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setVibrate(new long[] { 0, 100})
                    .setLights(Color.BLUE, 3000, 3000)
                    .setSound(uri)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentTitle(message)
                    .setContentText(title);
            builder.setChannelId(id);
            Notification notification = builder.build();
            // This post uses the tag id and the fixed number 1, so each later call on this path
            // replaces the notification it posted before rather than adding one.
            manager.notify(id, 1, notification);

        } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentIntent(pendingIntent)
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(bitmapOriginal)
                        .setTicker(title)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentTitle(message)
                        .setContentText(title);
                Notification notification = builder.build();
                manager.notify(notficationNumber, notification);


        }
    }

    /**
     * Gives ic_launcher_not from Lollipop on and ic_launcher on older releases, for use as the
     * small status-bar icon.
     */
    private static int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_launcher_not : R.drawable.ic_launcher;
    }
    /**
     * Returns a running counter kept in the default shared preferences under NotificationNumber: 1
     * on first use, then 2, 3 and so on. commit writes synchronously, so the next call sees the
     * new value.
     */
    public static int getNotificationNumber(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        int number = prefs.getInt("NotificationNumber",0) + 1;
        edit.putInt("NotificationNumber",number);
        edit.commit();
        return number;
    }

    /**
     * Plays the default notification sound once. Any failure, including a null ringtone from
     * RingtoneManager, is caught and logged rather than thrown.
     */
    public static void alert(Context context) {
        Log.d("", "alert ");
        try {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
        e.printStackTrace();
            Log.e("","alert error " + e);
    }
    }
    /**
     * Posting to a Handler on the main looper lets this be called from any thread. Three seconds
     * later all of the app's notifications are cleared, including any posted in the meantime.
     */
    public static void removeAllNotificationsDelay(final Context context){
        new Handler(Looper.getMainLooper()).postDelayed( new Runnable(){

            @Override
            public void run()
            {
                MyNotificationManager.removeAllNotifications(context);
            }

        }, 3000 );
    }

    /**
     * Works like removeAllNotificationsDelay but waits 15 seconds before clearing.
     */
    public static void removeAllNotificationsDelayRing(final Context context){
        new Handler(Looper.getMainLooper()).postDelayed( new Runnable(){

            @Override
            public void run()
            {
                MyNotificationManager.removeAllNotifications(context);
            }

        }, 15*1000 );
    }
    public static void removeAllNotifications(Context context) {
        removeAllNotificationsDo(context);
    }
    /**
     * Probes guestIx*10 through guestIx*10+10 and returns the first number with no live
     * PendingIntent. For example, guestIx 2 with 20 and 21 in use returns 22. If all eleven
     * numbers are in use, it returns guestIx*10.
     */
    public static int getNotificationNumber(Context context,int guestIx) {
        for(int i=0;i<=10;i++) {
            int res = guestIx * 10 + i;
            if(!isNotificationVisible(context,res))
                return res;
        }

        return (guestIx)*10;
    }
    /**
     * FLAG_NO_CREATE only looks up an existing PendingIntent and never creates one. Intent
     * matching ignores extras and flags, so any PendingIntent that Show made for MainActivity with
     * this request code counts, and null means none exists.
     */
    public static boolean isNotificationVisible(Context context,int id) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent test = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_NO_CREATE);
        return test != null;
    }

    public static void removeNotification(Context context,int id){
    }

    /**
     * cancelAll removes every notification this app has posted, whatever its number or tag.
     */
    public static void removeAllNotificationsDo(Context context) {
        Context appContext = context.getApplicationContext();
        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }
}
