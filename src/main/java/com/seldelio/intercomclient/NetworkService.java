/*
 * Performs one HTTP request per start intent on the IntentService worker thread, handling queued
 * intents one at a time, and answers with a broadcast whose action the caller chose.
 * StartNetworkService packs the action, query and method into the intent. onHandleIntent appends
 * the query to the server base, joins the body lines without separators, and sends the body with
 * code 0, or an error text with code -1, as the "json" and "code" extras.
 */
package com.seldelio.intercomclient;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkService extends IntentService {

	public static final String URL_SERVER_PRODUCTON = System.getProperty("intercom.server", "http://api.backend.example") + "//capp.php?Request=";
	public static final String URL_SERVER_DEBUG = "http://dapi.backend.example//capp.php?Request=";


	/**
	 * Mutable base shared by every request; StartNetworkService resets it to the production value
	 * on each call, so a change made elsewhere lasts only until the next start.
	 */
	public static String URL_SERVER = URL_SERVER_PRODUCTON;

	public static String getImagBaseUrl(){
		return URL_SERVER_IMAGE_PRODUCTON;
	}


	public static final String URL_SERVER_IMAGE_DEBUG = "http://dapi.backend.example/uploads/entrances/";
	public static final String URL_SERVER_IMAGE_PRODUCTON = System.getProperty("intercom.server", "http://api.backend.example") + "/uploads/entrances/";

	public static void StartNetworkService(Context context, String ReceiverAction, String text, String http) {
		URL_SERVER = URL_SERVER_PRODUCTON;

		Intent intent = new Intent(context, NetworkService.class);
		intent.putExtra("action", ReceiverAction);
		intent.putExtra("uri", text);
		intent.putExtra("http", http);
		context.startService(intent);
	}

	public NetworkService() {
		super("NetworkService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String text = intent.getStringExtra("uri");
		String ReceiverAction = intent.getStringExtra("action");
		String http = intent.getStringExtra("http");

		HttpURLConnection urlConnection = null;
		InputStream in = null;
		InputStreamReader isw = null;
		BufferedReader br = null;

		try {
			// Turns off connection reuse for every HttpURLConnection in the process, not just this
			// one.
			System.setProperty("http.keepAlive", "false");
			// Only spaces are encoded: "gettenantauth&cellular=050 123" becomes
			// "...capp.php?Request=gettenantauth&cellular=050%20123". A null query throws
			// NullPointerException, which the IOException handler does not catch.
			URL url = new URL(URL_SERVER + text.replace(" ", "%20"));
			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setRequestMethod(http);
			urlConnection.setConnectTimeout(15000);
			urlConnection.setReadTimeout(15000);
			urlConnection.setRequestProperty("Content-Type", "application/json ; charset=utf-8");
			urlConnection.setRequestProperty("Accept", "application/json");

			in = urlConnection.getInputStream();
			isw = new InputStreamReader(in);
			br = new BufferedReader(isw);

			String res = "";
			// An error status makes getInputStream throw IOException, so those replies arrive
			// through the catch below with an "e1" text; this else branch sees only other non-200
			// codes.
			if (urlConnection.getResponseCode() == 200) {
				String line;
				while ((line = br.readLine()) != null) {
					res = res + line;
				}
				SendBackBroadcast(ReceiverAction, 0, res);
				Log.d("DEV_QB", "NetworkService onHandleIntent receiverAction: " + ReceiverAction
						+ "  \n url: " + url + "\nres: " + res);
			}
			else {
				SendBackBroadcast(ReceiverAction, -1, "urlConnection.getResponseCode(): " + urlConnection.getResponseCode());
			}
		} catch (IOException e) {
			SendBackBroadcast(ReceiverAction, -1, "e1 " + e.toString());
			e.printStackTrace();
		} finally {
			try {
				if (urlConnection != null)
					urlConnection.disconnect();
				if (isw != null)
					isw.close();
				if (br != null)
					br.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
				SendBackBroadcast(ReceiverAction, -1, "e2 " + e.toString());
			}
		}
	}

	void SendBackBroadcast(String ReceiverAction, int responseCode, String text) {
		Intent local = new Intent(ReceiverAction);
		local.putExtra("json", text);
		local.putExtra("code", responseCode);
		sendBroadcast(local);
	}
}
