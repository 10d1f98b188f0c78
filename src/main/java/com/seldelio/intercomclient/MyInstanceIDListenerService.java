/*
 * Registers the device with the server again whenever Firebase issues a new push token. The work
 * runs on a new background thread that reads and stores the token and builds the same
 * registerdevice query as the loading screen from LocalData. It then asks NetworkService to send
 * that query. The reply arrives as a registerdevice broadcast on a receiver registered with the
 * given context, so it needs no open screen; that receiver only logs the result and changes no
 * stored state. The static receiver field is shared across calls, so a newer request can remove an
 * older listener.
 */
package com.seldelio.intercomclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        RegisterDeviceRefresh(getApplicationContext());
    }

    /**
     * Callers must pass a long-lived context, because the reply receiver is registered on it and
     * outlives this call.
     */
    public static void RegisterDeviceRefresh(final Context appContext) {

       new Thread(){
            public void run() {


                try {
                    String token = FirebaseInstanceId.getInstance().getToken();
                    Log.d("pushTest", "refreshedTokenTest token: " + token);

                    // The token is saved before the null check, so a null token still overwrites
                    // the stored one. Registration is then skipped for a null or empty token.
                    LocalData.SetDeviceId(token);
                    if (token == null || token.equals(""))
                        return;

                    // Cellular comes from LocalData, which LoadingActivity sets after a successful
                    // registration. Before that it is null and goes into the query as the text
                    // null.
                    final String url = "registerdevice&id="
                            + LocalData.GetQBId()
                            + "&type=3"
                            + "&serial="
                            + LocalData.GetSerial()
                            + "&token="
                            + LocalData.GetDeviceId()
                            + "&os=2"
                            + "&cellular="
                            + LocalData.GetCellolar()
                            +"&buildingno="
                            + LocalData.GetBuildingNumber()
                            +"&appartmentno="
                            + LocalData.GetAppartmentNumber()
                            + "&gcmver=2";

                    Log.d("pushTest",
                            " refreshedTokenTest MyInstanceIDListenerService RegisterDeviceRefresh \n url: "
                                    + url);


                    if (registerDeviceReceiver != null) {
                        // The earlier receiver may already have unregistered itself in its own
                        // onReceive. Unregistering it again throws IllegalArgumentException, and
                        // this catch absorbs that.
                        try {
                            appContext.unregisterReceiver(registerDeviceReceiver);
                        } catch (Exception e) {
                        }
                        registerDeviceReceiver = null;
                    }
                    BroadcastReceiver br = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {

                            try {
                                // Removes whatever receiver the static field holds at the time the
                                // reply arrives.
                                appContext.unregisterReceiver(registerDeviceReceiver);
                                int code = intent.getIntExtra("code", -1);
                                String resopnse = intent
                                        .getStringExtra("json");
                                Log.d("pushTest",
                                        " refreshedTokenTest MyInstanceIDListenerService RegisterDeviceRefresh\n code: "
                                                + code + "\n" + "json: " + resopnse);
                                // The reply is read the same way as in LoadingActivity: -1 means
                                // no code, and the three listed bodies are rejections. Either way
                                // the result is only logged.
                                if (code != -1) {

                                    if (resopnse.equals("8404") || resopnse.equals("8405") || resopnse.equals("8406")) {
                                        Log.e("pushTest",
                                                " refreshedTokenTest MyInstanceIDListenerService RegisterDeviceRefresh resopnse = no good");
                                    } else {
                                        Log.d("pushTest",
                                                " refreshedTokenTest MyInstanceIDListenerService RegisterDeviceRefresh resopnse = good 1");
                                    }

                                } else {
                                    Log.e("pushTest",
                                            " refreshedTokenTest MyInstanceIDListenerService RegisterDeviceRefresh resopnse = no good 2");
                                }
                            }catch (Exception e) {
                                Log.e("pushTest",
                                        " refreshedTokenTest MyInstanceIDListenerService RegisterDeviceRefresh error ", e);
                            }

                        }
                    };
                    registerDeviceReceiver = br;
                    // Registered without a Handler, so onReceive runs on the main thread even
                    // though this call is made from the worker thread.
                    appContext.registerReceiver(br, new IntentFilter(
                            "registerdevice"));
                    NetworkService.StartNetworkService(appContext, "registerdevice",
                            url, "GET");

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }.start();

    }
    public static BroadcastReceiver registerDeviceReceiver;

}
