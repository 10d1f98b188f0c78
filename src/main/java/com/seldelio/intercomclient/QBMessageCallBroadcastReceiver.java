package com.seldelio.intercomclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class QBMessageCallBroadcastReceiver extends BroadcastReceiver {

	public QBMessageCallBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
