/*
 * Background service kept for its side effect. On creation it registers a
 * BroadcastReceiverOpenDoor for configuration-change broadcasts, and START_STICKY asks the system
 * to recreate it after it is killed, which registers the receiver again.
 */
package com.seldelio.intercomclient;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

public class ServiceOpenDoor extends Service {

	public static final String START_ACTION = "com.seldelio.intercomclient.ACTION_START_BG_SERVICE" ;
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("keeAlive", "ServiceOpenDoor onStartCommand " + "BroadcastReceiverOpenDoor ");

		// Registration happens in onCreate, not here, so repeated start commands add no second
		// receiver.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		Log.e("keeAlive", "BroadcastReceiver onReceive " + "BroadcastReceiverOpenDoor ");

		super.onCreate();
		registerReceiver(new BroadcastReceiverOpenDoor(), new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
	}

	private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
