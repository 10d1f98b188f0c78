package com.seldelio.intercomclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class QBMessageCallBroadcastReceiver extends BroadcastReceiver {

	public QBMessageCallBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// the monitor's call carries the same payload as a push: handled by GcmIntentService
		Intent service = new Intent(context, GcmIntentService.class);
		service.setAction("com.google.firebase.MESSAGING_EVENT");
		service.putExtra("Alert", intent.getStringExtra("Alert"));
		context.startService(service);
	}
}
