/*
 * Shows the loading screen that takes a device from sign-in to the main screen. Each onResume
 * registers the broadcast receivers, stores the current push token and starts DownloadService with
 * the download-all action. When that download reports success, a device not yet marked as
 * registered is first registered with the server through NetworkService, and only then is
 * MainActivity opened. A reported failure shows a no-connection toast and closes the screen, and
 * losing the network sends the user to NoConnectionActivity. The phone number from the starting
 * intent goes into both the download request and the registration query, and a successful
 * registration saves it in LocalData.
 */
package com.seldelio.intercomclient;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

public class LoadingActivity extends Activity {

	String regId = "";
	String url = "";
	/**
	 * Read from the starting intent in onCreate. If the extra is missing it stays null, and string
	 * concatenation then puts the text null into the registration query.
	 */
	String phoneNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_loading);	
		phoneNumber = getIntent().getStringExtra("phoneNumber");

		Log.e("pushTest"," refreshedTokenTest  LoadingActivity onCreate");
	}

	/**
	 * Stores the current push token and starts downloading all data
	 */
	void RegisterToGCM() {
		// The token is read synchronously and can be null if Firebase has not produced one yet. It
		// is stored as it is, so a later registration sends that value.
		String token =  FirebaseInstanceId.getInstance().getToken();
		Log.e("pushTest"," refreshedTokenTest: " + token);
		LocalData.SetDeviceId(token);
		Intent intent = new Intent(LoadingActivity.this, DownloadService.class);
		// downloadReceiver is registered for this same action string, so the reply broadcast
		// carrying this name is the one it handles.
		intent.putExtra("maction", ACTION_DOUWNLOAD_ALL_DATA);
		intent.putExtra("cellular", phoneNumber);
		startService(intent);
	}

	public final static String ACTION_DOUWNLOAD_ALL_DATA = "ACTION_DOUWNLOAD_ALL_DATA";

	private final static String ACTION_REGISTER_DEVICE = "ACTION_REGISTER_DEVICE";

	private final static String TAG = "LoadingActivity";

	/**
	 * Both handlers are posted to rather than run directly, so the toast and the finish happen
	 * after the current onReceive returns. Both are bound to the main looper because the activity
	 * is built on the main thread.
	 */
	Handler handlerMessageNoError = new Handler(){
		public void handleMessage(Message msg) {
			Toast.makeText(LoadingActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();

		}
	};

	Handler handlerFinsih = new Handler(){
		public void handleMessage(Message msg) {

			LoadingActivity.this.finish();

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Receivers are registered here and removed in onPause, so replies that arrive while the
		// screen is paused are not handled.
		registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(receiverQuickBlox, new IntentFilter("ACTION_REGISTER_TO_OB_AND_GCM"));
		registerReceiver(downloadReceiver, new IntentFilter(ACTION_DOUWNLOAD_ALL_DATA));
		registerReceiver(registerDeviceReceiver, new IntentFilter(ACTION_REGISTER_DEVICE));

		// This runs on every resume, so coming back to this screen restarts the download.
		RegisterToGCM();
	}

	BroadcastReceiver receiverQuickBlox = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// A missing err extra defaults to true and is treated as a failure.
			if (!intent.getBooleanExtra("err", true)) {
				RegisterDevice(phoneNumber);

			} else {
				// The toast and finish are only posted here, while the direct finish below closes
				// the activity at once.
				handlerMessageNoError.sendEmptyMessage(0);
				handlerFinsih.sendEmptyMessage(0);
				LoadingActivity.this.finish();

			}
		}
	};
	/**
	 * Builds the registration query from stored LocalData values. Numbers that were never set come
	 * out as -1, and missing strings come out as the text null.
	 */
	private void RegisterDevice(final String phoneNumber) {

		final String url = "registerdevice&id=" + LocalData.GetQBId()
				+ "&type=3"
				+ "&serial="
				+ LocalData.GetSerial()
				+ "&token="
				+ LocalData.GetDeviceId()
				+ "&os=2"
				+ "&cellular="
				+ phoneNumber
				+"&buildingno="
				+ LocalData.GetBuildingNumber()
				+"&appartmentno="
				+ LocalData.GetAppartmentNumber()
				+"&gcmver=2";
		Log.e("pushTest","pushTest url: " + url);
		// Only one registration reply receiver is kept. The previous one is removed before a new
		// one is registered, so repeated calls do not leave two listeners answering the same
		// broadcast.
		if (registerDeviceReceiver != null) {
			unregisterReceiver(registerDeviceReceiver);
			registerDeviceReceiver = null;
		}
		BroadcastReceiver br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				int code = intent.getIntExtra("code", -1);
				String resopnse = intent.getStringExtra("json");
				Log.d(TAG,
						"btnOpen RegisterDevice  \n url: " + url + "\n json: "
								+ resopnse);
				// A code of -1 means the reply carried no code, and it is handled as a network
				// failure. Any other code goes on to the check of the response body.
				if (code != -1) {

					// Only these three bodies count as a rejection. Every other body, including an
					// empty one, is taken as success.
					if (resopnse.equals("8404") || resopnse.equals("8405") || resopnse.equals("8406")) {

						Toast.makeText(LoadingActivity.this,getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
						LoadingActivity.this.finish();

					} else {
						Log.e("pushTest"," refreshedTokenTest  LoadingActivity onSuccess:");
						Intent startBg = new Intent("com.seldelio.intercomclient.ACTION_START_BG_SERVICE");
						sendBroadcast(startBg);


						// The number and the registered flag are saved only after success. Because
						// of this, later downloadReceiver runs skip registration.
						LocalData.SetCellolar(phoneNumber);
						LocalData.SetIsRegister(true);

						Intent mainIntent = new Intent(LoadingActivity.this, MainActivity.class);
						startActivity(mainIntent);

						LoadingActivity.this.finish();
					}

				} else {
					handlerMessageNoError.sendEmptyMessage(0);
					handlerFinsih.sendEmptyMessage(0);

				}

			}
		};
		// Kept in the field so that onPause and the next RegisterDevice call can unregister it.
		registerDeviceReceiver = br;
		this.registerReceiver(br, new IntentFilter("registerdevice"));
		Log.e("pushTest"," refreshedTokenTest  LoadingActivity send registerdevice:");
		NetworkService.StartNetworkService(this, "registerdevice", url, "GET");

	}

	BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (!intent.getBooleanExtra("err", true)) {

				// Registration happens once. After SetIsRegister(true), a successful download
				// leads straight to MainActivity.
				if (!LocalData.GetIsRegister()) {

					RegisterDevice(phoneNumber);

				} else {

					Intent startBg = new Intent("com.seldelio.intercomclient.ACTION_START_BG_SERVICE");
					sendBroadcast(startBg);

					LoadingActivity.this.startActivity(new Intent(LoadingActivity.this, MainActivity.class));
					LoadingActivity.this.finish();


				}

			} else {

				handlerMessageNoError.sendEmptyMessage(0);
				handlerFinsih.sendEmptyMessage(0);
			}

		}
	};

	BroadcastReceiver registerDeviceReceiver;


	@Override
	protected void onPause() {
		/**
		 * Stop listening to the broadcasts registered in onResume
		 */
		if(receiverQuickBlox != null){
			unregisterReceiver(receiverQuickBlox);
		}

		if(downloadReceiver != null){
			unregisterReceiver(downloadReceiver);
		}

		if(registerDeviceReceiver != null){
			unregisterReceiver(registerDeviceReceiver);
			// Set to null so that a second pause, or RegisterDevice, does not unregister it again,
			// which would throw IllegalArgumentException.
			registerDeviceReceiver = null;
		}
		unregisterReceiver(networkChangeReceiver);
		super.onPause();
	}

	@Override
	public void onBackPressed() {

		// Back opens StartActivity instead of returning to whatever is below in the stack.
		Intent intent = new Intent(this, StartActivity.class);
		startActivity(intent);
		this.finish();
	}


	BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {


			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			boolean isConnected;
			// Either a connected Wi-Fi network or a connected mobile network counts as online. A
			// null NetworkInfo for a type counts as not connected.
			if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {
				isConnected = true;
			}else{
				isConnected = false;
			}

			Log.e("yoob", "onReceive network cahnge isConnected"+isConnected);
			if(isConnected){
				App.setConnectionState(3);
			}else{
				App.setConnectionState(2);
				startReconnectActivity();
			}

		}
	};

	void startReconnectActivity(){
		Intent intent = new Intent(LoadingActivity.this,NoConnectionActivity.class);
		// Brings up the reconnect screen and clears anything above an existing instance of it.
		// Finishing here keeps the loading screen from staying behind it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		this.finish();
	}
}
