/*
 * Receives Firebase push messages and records each one as a Call row. The JSON in the "Alert"
 * entry selects one of two paths. A message with action 1 from a sender other than this user's own
 * id becomes an incoming call, handled only while the app state is null or UNKNOWN. The call path
 * fills VideoChatManager, raises LocalData flags, and opens MainActivity or
 * MainActivityRestartActivity. Every other payload, including one whose sender is this user's own
 * id, is treated as a guest door code update and shown as a notification.
 */
package com.seldelio.intercomclient;

import DataBases.DBCall;
import DataBases.DBEntrance;

import Enums.EnumAppState;
import Enums.EnumCallerType;

import Fragments.GuestsDoorCodesFragment;

import Models.Call;

import DormeVel.VideoChatManager;

import Utils.MyNotificationManager;
import Utils.RingPlayer;
import Utils.RingPlayerGCMtest;
import Utils.TimeCalauator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends FirebaseMessagingService {

	public static int NOTIFICATION_ID = 1;
	private static final String TAG = "Notifications";
	SharedPreferences mPreferences;
	public GcmIntentService() {

		Log.e("GcmIntentService", "GcmIntentService new");
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {

		// This runs for every message, before the data is read or parsed.
		RingPlayerGCMtest.StartRingPushFix(this);

		message.getFrom();
		Map data = message.getData();
		Log.e("GcmIntentService", "onMessageReceived new data: " + data);

		mPreferences = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		onMessageReceivedRun(data);

		new Handler(this.getMainLooper());


	}

	@Override
	public void onNewToken(String token) {
		// The token argument is not passed on; RegisterDeviceRefresh receives only the application
		// context.
		MyInstanceIDListenerService.RegisterDeviceRefresh(getApplicationContext());
	}

	private void onMessageReceivedRun(Map data) {

		Call call = new Call();

		// The record is built for every message and is saved at the end even when parsing fails.
		call.Date = TimeCalauator.GetTimeNow();

		String alert = (String) data.get("Alert");

		call.Data = "App state: " + App.GetState();

		if (alert != null) {
			try {

				// Every backslash is removed before parsing, so for example {\"action\":1} becomes
				// {"action":1}. Any backslash inside a value is lost as well.
				alert = alert.replace("\\", "");
				JSONObject json = new JSONObject(alert);
				Log.e("GcmIntentService", "onHandleIntent json: " + json);

				// the payload sits either at the top level or under "msg"
				JSONObject payload;
				if (json.has("action")) {
					payload = json;
				}
				else {
					// getJSONObject throws JSONException when "msg" is missing, and the catch
					// below handles it.
					payload = json.getJSONObject("msg");
				}

				if (payload.has("sender")
						&& !payload.getString("sender").equals(LocalData.GetQBId())) {
					int action = payload.getInt("action");

					if (action == 1) {

						// The call is handled only when the app is idle and either silence mode is
						// off or IsBetween finds the current time outside the From–To window.
						// Otherwise the message is recorded and nothing else happens.
						if ((App.GetState() == null || App.GetState() == EnumAppState.UNKNOWN)
								&& (!LocalData.GetIsSilenceMode()
								|| !TimeCalauator.IsBetween(LocalData.GetTimeFrom(), LocalData.GetTimeTo()))) {

							try {
								// The Toast is posted to the main looper, because Firebase
								// delivers messages on a background thread.
								new Handler(this.getMainLooper()).post(new Runnable() {

									public void run() {
										Toast.makeText(getApplicationContext(), "incoming call", Toast.LENGTH_LONG).show();
									}
								});
							}catch (Exception ex){
								ex.printStackTrace();
							}

							Log.e("GcmIntentService", "Enter proccess call data");

							// Releases the shared wake lock and clears it, so no later code
							// releases it a second time.
							if (Globals.wakelock != null) {
								Log.e("GcmIntentService", "Globals.wakelock.release();");
								Globals.wakelock.release();
								Globals.wakelock = null;
							}

							Log.d("GcmIntentService", "onHandleIntent ");

							int user_id_sender = payload.getInt("user_id_sender");
							String sender = payload.getString("sender");
							VideoChatManager.callId = payload.getString("callId");
							Log.d("GcmIntentService", "GcmMessageHandler onHandleIntent  videoChatManger.callId: " + VideoChatManager.callId);

							LocalData.SetIsNeedToLoadImage();

							String sender_name = payload.getString("sender_name");

							int entrance_id = payload.getInt("entrance_id");
							// An empty sender name falls back to the entrance's name in the local
							// database. Any failure there, such as a missing row, leaves the name
							// empty.
							if (sender_name.equals(""))
								try {
									sender_name = DBEntrance.Get(entrance_id).Name;
								} catch (Exception ignored) {
								}

							call.From = sender_name;

							// A caller_type of 0 means ENTRANCE; any other value means DOORMAN.
							if (payload.getInt("caller_type") == 0)
								VideoChatManager.SetTypeCaller(EnumCallerType.ENTRANCE);
							else
								VideoChatManager.SetTypeCaller(EnumCallerType.DOORMAN);

							LocalData.SetIsNeedToLoadImage();

							boolean isMainActivityOn = MainActivity.mainActivity != null;

							Intent ActivityIntentGCM;

							// When a MainActivity instance still exists, the call is routed
							// through MainActivityRestartActivity.
							if (isMainActivityOn) {

								Log.e("GcmIntentService", "GcmMessageHandler HomeAction isMainActivityOn = true to-->MainActivityRestartActivity");

								ActivityIntentGCM = new Intent(getApplicationContext(), MainActivityRestartActivity.class);
							} else
								ActivityIntentGCM = new Intent(getApplicationContext(), MainActivity.class);

							ActivityIntentGCM.putExtra("action", action);
							ActivityIntentGCM.putExtra("sender", sender);
							ActivityIntentGCM.putExtra("sender_name", sender_name);
							ActivityIntentGCM.putExtra("user_id_sender", user_id_sender);
							ActivityIntentGCM.putExtra("entrance_id", entrance_id);

							LocalData.setIsIncomingCall(true);

							// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
							// service context.
							ActivityIntentGCM.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							boolean isXiomi = Build.BRAND.toLowerCase().equals("xiaomi");

							boolean canDrawOverlay = false;
							// Before API 23 this stays false, because the overlay permission check
							// does not exist there.
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
								canDrawOverlay = Settings.canDrawOverlays(this);  //To check if already Permission given

							// Below API 29 on a non-Xiaomi device, only the state is set to BUSY.
							// Otherwise the intent is saved and, if MainActivity is not on top, a
							// notification is shown. In that case a Xiaomi device without overlay
							// permission also gets a short ring.
							if (Build.VERSION.SDK_INT < 29 && !isXiomi) {

								if ((Build.VERSION.SDK_INT >= 29) || isXiomi) {

									RingPlayer.StartRing(this);

									ActivityIntentGCM.putExtra("newAndroid", true);
								}

								App.SetState(EnumAppState.BUSY, "GcmMessageHandler onHandleIntent()");

							} else {

								LocalData.saveCallIntent(ActivityIntentGCM);

								if (!MainActivity.isOnTop) {
									MyNotificationManager.Show(this,
											"incoming call",
											sender_name,
											ActivityIntentGCM);
								}

								if (!canDrawOverlay && isXiomi) {
									RingPlayer.StartRingShort(this);
								}
							}

							// The activity is started on both branches.
							startActivity(ActivityIntentGCM);

						}
					}
				}
				else  {
					// "action", "body" and "ix" are all required here. A missing key throws
					// JSONException, which skips the rest of this branch.
					int action = payload.getInt("action");
					String body = payload.getString("body");
					final int guestIx = payload.getInt("ix");

					Log.e("GcmIntentService", "onMessageReceived new guestIx: " + guestIx);

		// update guests door code
					if (GuestsDoorCodesFragment.isOnTop && GuestsDoorCodesFragment.guestsDoorCodesFragment != null){

						GuestsDoorCodesFragment.guestsDoorCodesFragment.getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								GuestsDoorCodesFragment.guestsDoorCodesFragment.refresh(guestIx);
							}
						});

					}
					//notify push notification
						MyNotificationManager.Show(this, "", body, guestIx, action, "");

				}

			} catch (JSONException e) {
				Log.e("DEV_QB", " error 2: " + e);
				e.printStackTrace();
			}
		}
		else {
			call.Data = "Registration";
		}
		// The row is saved on every path except an exception that is not a JSONException.
		DBCall.Add(call);
	}
}
