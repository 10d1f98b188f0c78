/*
 * Sends two heartbeat broadcasts through the given context. When a network is connected, it also
 * sends a blocking HTTP GET to the server's keepalive command with the stored cellular number and
 * logs the status code. The call blocks, so broadcastIntents must run off the main thread, where
 * Android refuses network access.
 */
package com.seldelio.intercomclient;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GcmKeepAlive {

	protected Context mContext;
	protected Intent gTalkHeartBeatIntent;
	protected Intent mcsHeartBeatIntent;
	protected CountDownTimer timer;
	/**
	 * The field is set when the object is created, so a cellular number changed later is not
	 * picked up by this instance.
	 */
	String URL = NetworkService.URL_SERVER + "keepalive&cellular=" + LocalData.GetCellolar();

	public GcmKeepAlive(Context context){
		mContext = context;
		gTalkHeartBeatIntent = new Intent("com.google.android.intent.action.GTALK_HEARTBEAT");
		mcsHeartBeatIntent = new Intent("com.google.android.intent.action.MCS_HEARTBEAT");
	}

	public void broadcastIntents(){
		System.out.println("sending heart beat to keep gcm alive");
		mContext.sendBroadcast(gTalkHeartBeatIntent);
		mContext.sendBroadcast(mcsHeartBeatIntent);

		if (isNetworkAvailable()) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(URL);
				HttpResponse response = httpClient.execute(httpGet);
				// Only the status code is logged; the response body is never read.
				int sta = response.getStatusLine().getStatusCode();
				Log.e("yb keep alive req", "status line = " + sta);
				httpClient.getConnectionManager().shutdown();
			}
			catch (ClientProtocolException e) {
				Log.e("yb keep alive req", "error " + e.getMessage());
			}
			catch (IOException e) {
				Log.e("yb keep alive req", "error " + e.getMessage());
				e.printStackTrace();
			}
		}
		else {
			Log.e("yb keep alive req", "no internet connection ");
		}


	}



	/**
	 * Uses the application context from App rather than mContext. No active network gives null,
	 * which results in false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) App.GetContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

}
