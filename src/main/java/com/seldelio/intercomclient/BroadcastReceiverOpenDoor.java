/*
 * Handles each delivered broadcast by calling MainFragment.sendOpenDoor1Do on a newly created
 * thread rather than inside onReceive itself, and never reads the intent.
 */
package com.seldelio.intercomclient;

import Fragments.MainFragment;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BroadcastReceiverOpenDoor extends BroadcastReceiver {
    /**
     * Holds the same action string as BroadcastReceiverBackgrounService.START_ACTION.
     */
    public static final String START_ACTION = "com.seldelio.intercomclient.ACTION_START_BG_SERVICE";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e("keeAlive", "BroadcastReceiver onReceive BroadcastReceiverOpenDoor to-->sendOpenDoor1Do");
        // onReceive returns right after start without waiting for the call to finish, and a new
        // thread is created for every broadcast.
        Thread sendTr = new Thread(new Runnable() {
            @Override
            public void run() {
                MainFragment.sendOpenDoor1Do();
            }
        });
        sendTr.start();
    }

    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
