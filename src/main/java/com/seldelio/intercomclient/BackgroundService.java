/*
 * Runs a started service whose worker thread calls GcmKeepAlive.broadcastIntents every 30 minutes
 * until it is stopped. The static runThread stops repeated start commands from creating a second
 * loop. onTaskRemoved and onDestroy clear isRun, interrupt the thread and null it, so the next
 * start builds a fresh one. When the task is removed, an alarm also restarts the service about 100
 * ms later.
 */
package com.seldelio.intercomclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BackgroundService extends Service {
    /**
     * Loop flag read by the worker thread; once it is cleared, the loop exits the next time it is
     * checked.
     */
    boolean isRun = false;
    /**
     * Static, so the alive check in onStartCommand sees a thread started by any instance of this
     * service.
     */
    private static Thread runThread = null;

    @Override
    public void onCreate() {
        Log.e("yb", "onCreate "+GetTimeNow());
        super.onCreate();
    }

    /**
     * Formats the current local time as hours, minutes and seconds, for example 14:05:09, for log
     * lines.
     */
    public static String GetTimeNow(){
        final Calendar c = Calendar.getInstance();
        return new SimpleDateFormat("HH:mm:ss").format(c.getTime());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returning early while a loop is alive stops repeated start broadcasts from stacking
        // threads; START_STICKY asks the system to recreate the service if it is killed.
        if (runThread != null && runThread.isAlive())
            return START_STICKY;
        isRun = true;
        runThread = new Thread() {
            public void run() {
                GcmKeepAlive keepAlive =  new GcmKeepAlive(getApplicationContext());
                // send keep-alive broadcasts every 30 minutes while the service runs
                while(isRun) {
                    Log.e("yb", "send keep alive " + GetTimeNow());
                    keepAlive.broadcastIntents();
                    try {
                        // 1800000 ms is 30 minutes; an interrupt ends the sleep early, and the
                        // loop then re-tests isRun.
                        Thread.sleep(1800000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                super.run();
            }
        };
        runThread.start();

        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("yb", "onTaskRemoved"+GetTimeNow());
        isRun = false;
        if(runThread != null){
            runThread.interrupt();
        }
        runThread = null;

        // schedule a restart of this service shortly after the task is removed
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        // Request code 1 with FLAG_ONE_SHOT makes this pending intent usable only once.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(
                getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmService =  (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts time since boot and does not wake the device, so the restart
        // fires 100 ms later or at the next wake.
        alarmService.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime()+100,restartServicePendingIntent);
    }

    @Override
    public void onDestroy() {
        isRun = false;
        if(runThread != null){
            runThread.interrupt();
        }
        runThread = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
