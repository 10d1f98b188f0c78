/*
 * Shown while the device is offline. While resumed it listens for connectivity broadcasts; once
 * Wi-Fi or mobile data is connected, or the retry button finds internet available, it moves on to
 * the main or start screen by the registration flag and closes itself.
 */
package com.seldelio.intercomclient;

import Utils.Internet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class NoConnectionActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_no_connection);
		findViewById(R.id.btnTryConnect).setOnClickListener(this);

	}

	@Override
	protected void onPause() {
		// Unregistering here pairs with the registration in onResume, so the receiver is active
		// only while the screen is in front.
		unregisterReceiver(networkChangeReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		super.onResume();
	}

	BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Either network being connected is enough; both are checked so a connected mobile
			// network counts even when Wi-Fi is down.
			boolean isConnected = false;

			NetworkInfo netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (netInfo != null && netInfo.isConnected())
				isConnected = true;

			netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (netInfo != null && netInfo.isConnected())
				isConnected = true;

			Log.e("yoob", "NoConnectionActivity onReceive network cahnge isConnected: " + isConnected);

			Log.e("DEV_QB_RUN", "NoConnectionActivity onReceive network cahnge isConnected: " + isConnected);

			if (isConnected) {
				App.setConnectionState(3);
				startActivity();
			}
			else
				App.setConnectionState(2);
		}
	};

	@Override
	public void onClick(View v) {

		if(Internet.isInternetAvailable(this))
			startActivity();
		else {
			Internet.ShowDialog(this);
		}
	}

	/**
	 * Both branches finish this screen, so Back from the next one does not return here.
	 */
	void startActivity() {

		if (LocalData.GetIsRegister()) {
			startActivity(new Intent(NoConnectionActivity.this, MainActivity.class));
			finish();
		}
		else {
			startActivity(new Intent(NoConnectionActivity.this, StartActivity.class));
			finish();
		}
	}

}
