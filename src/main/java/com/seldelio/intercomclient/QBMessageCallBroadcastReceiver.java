package com.seldelio.intercomclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FcmBroadcastProcessor;

public class QBMessageCallBroadcastReceiver extends BroadcastReceiver {

	public QBMessageCallBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// the monitor's call carries the same payload as a push: handled by GcmIntentService.
		// FirebaseMessagingService takes a message only as Firebase hands it over (a received
		// message through FcmBroadcastProcessor), not from the intent that starts the service.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.putExtra("Alert", intent.getStringExtra("Alert"));
		// a call: high priority, so the service is started rather than bound
		message.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
		new FcmBroadcastProcessor(context).process(message);
	}
}
