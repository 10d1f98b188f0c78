/*
 * Starts BackgroundService and ServiceOpenDoor for each broadcast delivered to this receiver. The
 * intent is never read, so every delivered broadcast triggers both starts, whatever its action.
 */
package com.seldelio.intercomclient;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BroadcastReceiverBackgrounService extends BroadcastReceiver {
    public static final String START_ACTION = "com.seldelio.intercomclient.ACTION_START_BG_SERVICE";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e("keeAlive", "BroadcastReceiver onReceive");

        Intent service = new Intent(context, BackgroundService.class);
        // BackgroundService returns early while its loop thread is alive, so repeated broadcasts
        // do not create extra keep-alive loops.
        context.startService(service);
        context.startService(new Intent(context, ServiceOpenDoor.class));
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
