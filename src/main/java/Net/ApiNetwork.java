/*
 * Sends client status updates and push-notification requests through NetworkService, then hears
 * each reply through a broadcast receiver registered on the reply action. sendStatus keeps one
 * static receiver and replaces any pending one before each send. SendPushNotification builds a
 * JSON payload from LocalData and posts it, with a new receiver for each call. Replies carry an
 * int "code" extra and a "json" extra, which are checked against the result constants.
 */
package Net;

import Utils.TimeParse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.seldelio.intercomclient.App;
import com.seldelio.intercomclient.LocalData;
import com.seldelio.intercomclient.NetworkService;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ApiNetwork {
	private static final String TAG = "ApiNetwork";
	public static final String RESULT_OK = "8200";
	public static final String RESULT_INVALID_PARAMETER = "8404";
	public static final String RESULT_USER_ALREADY_EXIST = "8405";

	public static final int STATUS_CALL_STARTED = 1;
	public static final int STATUS_CHAT_STARTED = 2;
	public static final int STATUS_OPEN_DOOR_BTN_PRESSED = 3;
	public static final int STATUS_OPEN_GATE_BTN_PRESSED = 4;
	
	/**
	 * The one sendStatus receiver still waiting for a reply, or null when none is waiting; static,
	 * so all callers share it.
	 */
	public static BroadcastReceiver receiver;

	/**
	 * Example: status 3 (STATUS_OPEN_DOOR_BTN_PRESSED) builds
	 * "updateClientStatus&qblogin=…&status=3&appartment=…&buildingid=…" from the LocalData values.
	 */
	public static void sendStatus(int status) { // request get parameters
		String action = "updateClientStatus&qblogin=" + LocalData.GetQBLogin()
				+ "&status=" + status + "&appartment="
				+ LocalData.GetAppartmentNumber() + "&buildingid="
				+ LocalData.GetBuildingNumber();
		Log.d(TAG, "nbTest sendStatus start action: " + action);

		// An earlier receiver still waiting is removed first, so at most one status receiver is
		// registered and the earlier request's reply goes unheard.
		if (receiver != null) {
			App.GetContext().unregisterReceiver(receiver);
			receiver = null;
		}
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver unregisters itself on its first reply, so it handles exactly one
				// reply.
				App.GetContext().unregisterReceiver(receiver);
				receiver = null;
				int code = intent.getIntExtra("code", -1);
				String json = intent.getStringExtra("json");
				Log.d(TAG, "nbTest sendStatus onReceive json: "+json);
				// A code of -1 means the reply had no "code" extra; json is then left unchecked.
				if (code != -1) {
					if (json.equals(RESULT_INVALID_PARAMETER)) {

					} else if (json.equals(RESULT_USER_ALREADY_EXIST)) {

					}
				}
			}
		};
		// The filter action is the whole request string, the same string passed to
		// StartNetworkService, so only the reply to this exact request matches.
		IntentFilter filter = new IntentFilter(action);
		App.GetContext().registerReceiver(receiver, filter);

		NetworkService.StartNetworkService(App.GetContext(), action, action,
				"GET"); // request get parameters
	}


    /**
     * Posts a push request to qbId; type goes into the payload's "action" field, and sender,
     * user_id_sender and entrance_id all take the local QBId.
     */
    public static void SendPushNotification(String qbId, String type) {
        Log.d("SendPushNotification", " QBManager chatTestt SendPushNotification start " );
        // The pattern yields a timestamp with no spaces or colons, with underscores and hyphens as
        // separators.
        String date = TimeParse.getNowDateByFormatStatic("yyyy-MM-dd_HH-mm-ss");
        final JSONObject payload = new JSONObject();
        // A JSONException from put or an UnsupportedEncodingException from encode lands in the
        // catch, which only logs, so no receiver is registered and nothing is sent.
        try {
            payload.put("callId", 1);
            payload.put("body","Open door");
            payload.put("action",type);
            payload.put("sender",LocalData.GetQBId());
            payload.put("user_id_sender",LocalData.GetQBId());
            payload.put("sender_name",  URLEncoder.encode("sender_name", "UTF-8"));
            payload.put("entrance_id", LocalData.GetQBId());
            payload.put("caller_type",0);
            payload.put("sentAt",date);
            payload.put("sound", "intercom.wav");
            Log.d("SendPushNotification", " QBManager chatTestt SendPushNotification :   QBManager.callId: " );


            // This receiver removes itself once it has handled a reply.
            BroadcastReceiver receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d("SendPushNotification", " QBManager SendPushNotification onReceive:   intent.getStringExtra(\"json\"): " + intent.getStringExtra("json"));

                    if (intent.getIntExtra("code", -1) != -1) {
                        // Success means the json extra contains RESULT_OK anywhere, a looser test
                        // than the equals checks in sendStatus.
                        if (!intent.getStringExtra("json").contains(RESULT_OK))
                            Log.e("SendPushNotification", "SendPushNotification action send error 1 intent.getStringExtra(json): " + intent.getStringExtra("json"));
                        App.GetContext().unregisterReceiver(this);

                    } else {
                        // exception
                        Log.e("SendPushNotification", "SendPushNotification action  send error 2 intent.getStringExtra(json): " + intent.getStringExtra("json") + "\n" + "sendpushnot&id=" + qbId + "&message=" + payload.toString() + "&ttl=0&priority=high");
                        App.GetContext().unregisterReceiver(this);
                    }
                }
            };

            // All push replies share one fixed action, so receivers of earlier sends still waiting
            // for theirs also get this reply.
            IntentFilter filter = new IntentFilter("ACTION_PUSHNOTIFICATION_GCM");
            App.GetContext().registerReceiver(receiver, filter);

            // The payload's JSON text is appended to the request string as it stands.
            String action = "sendpushnot" + "&id=" + qbId + "&message=" + payload.toString() + "&ttl=0&priority=high";

            Log.d("SendPushNotification","SendPushNotification action testttt : " + action );


            NetworkService.StartNetworkService(App.GetContext(), "ACTION_PUSHNOTIFICATION_GCM",
                    action, "POST");
        } catch (Exception e) {
            Log.e("SendPushNotification","SendPushNotification action Error 3 : "+e );

        }
    }


	public static BroadcastReceiver pushReceiver;
}
