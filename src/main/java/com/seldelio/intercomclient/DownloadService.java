/*
 * Runs a fixed chain of four server requests and stores their results locally: tenant details,
 * building details, the entrance list, then the monitor list. A start intent carrying a "maction"
 * extra begins the chain. For each step, a receiver is registered on an action equal to that
 * step's command string, and the same string is passed to NetworkService. The step runs in that
 * receiver, which starts the next step only after the current reply is handled. Any failure
 * broadcasts Intent(maction) with err=true and ends the chain. The last step broadcasts err=false
 * and stops the service.
 */
package com.seldelio.intercomclient;

import DataBases.DBEntrance;
import DataBases.DBMonitor;

import Models.Building;
import Models.Entrance;
import Models.Monitor;

import Utils.JsonConverter;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DownloadService extends Service {

    /**
     * Each step that keeps its receiver in a field unregisters the old one before registering a
     * new one, and onDestroy unregisters every field that is still non-null.
     */
    BroadcastReceiver appartmentReceiver;
    BroadcastReceiver tenantReceiver;
    BroadcastReceiver monitorReceiver;
    BroadcastReceiver committeReceiver;
    BroadcastReceiver entranceReceiver;
    BroadcastReceiver tenantDetailsReceiver;
    BroadcastReceiver registerDeviceReceiver;

    /**
     * Every step reads this field when it sends a result, so a new start while a chain is running
     * redirects the replies of the running chain as well.
     */
    private String maction;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service works only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("updateData","DownloadSersvice onStartCommand");
        // The intent can be null when the system restarts the service; in that case no download
        // begins.
        if (intent != null) {
            maction = intent.getStringExtra("maction");

            // Without a result action there would be nowhere to report to, so the chain is not
            // started.
            if (maction != null) {
                GetTenantDetails(intent.getStringExtra("cellular"),LocalData.GetAuthPassword());
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Asks for the details of the stored building. On success it saves the address, saves City
     * under the building name, saves the guest flag, and then moves on to the entrances. The
     * receiver is anonymous and is not kept in a field, so it unregisters itself after its single
     * reply.
     */
    public void getBuildingDetail (final String phone)
    {
        Log.d("updateData","DownloadSersvice getBuildingDetail");
        final String command = "getbuildingdetailpublic&buildingid=" + LocalData.GetBuildingNumber() + "&cellular=" + phone;

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is the default when the reply has no "code" extra, and every step treats that
                // as failure.
                int mError = intent.getIntExtra("code", -1);
                String mResponse=intent.getStringExtra("json");

                // A reply without "code" reports failure to maction, as the other steps do.
                if (mError != -1) {
                    Log.d("BackgroundInternet", "InfoActivity onresponse json: " + mResponse);
                    Building mbuilding =JsonConverter.GetBuilding(mResponse);
                    LocalData.SetBuildingAddress(mbuilding.Address);
                    LocalData.SetBuildingName(mbuilding.City);
                    LocalData.setGusetsAllowed(mbuilding.allowguests);

                    // Entrances are requested only after the building data has been written to
                    // LocalData.
                    DownloadEntrance(phone);

                }
                else {
                    Intent responseintent = new Intent(maction);
                    responseintent.putExtra("err", true);
                    sendBroadcast(responseintent);
                }
                // Unregistering here, on both branches, makes this receiver handle exactly one
                // reply.
                unregisterReceiver(this);
            }
        }, new IntentFilter(command));

        // The receiver is registered before the request starts, so even a fast reply finds it
        // listening.
        NetworkService.StartNetworkService(this, command, command, "GET");
    }

    /**
     * First step of the chain. It sends the phone number and the stored auth password. On success
     * it hands the phone number on to getBuildingDetail.
     */
    private void GetTenantDetails(final String phone,String personal) {
        Log.d("updateData","DownloadSersvice GetTenantDetails");
        final String commandGetTenantDetails = "gettenantdetail&cellular=" + phone + "&authcode=" + personal;
        // Without this, a second start would leave two receivers on the same action, and one reply
        // would then run the rest of the chain twice.
        if (tenantDetailsReceiver != null) {
            unregisterReceiver(tenantDetailsReceiver);
            tenantDetailsReceiver = null;
        }
        registerReceiver(tenantDetailsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int mError = intent.getIntExtra("code", -1);
                String mResponse = intent.getStringExtra("json");

                if (mError != -1) {
                    // These three reply strings count as failures and are never passed to the JSON
                    // parser.
                    if (mResponse.equals("8404") || mResponse.equals("8405") || mResponse.equals("8406")) {
                        Intent responseintent = new Intent(maction);
                        responseintent.putExtra("err", true);
                        sendBroadcast(responseintent);
                    } else {
                        // Any return value is ignored here; the chain only goes on to the building
                        // request.
                        JsonConverter.GetTenantDetails(mResponse);
                        getBuildingDetail(phone);
                    }
                }
                else {
                    Intent responseintent = new Intent(maction);
                    responseintent.putExtra("err", true);
                    sendBroadcast(responseintent);
                }
            }
        }, new IntentFilter(commandGetTenantDetails));

        NetworkService.StartNetworkService(this, commandGetTenantDetails, commandGetTenantDetails, "GET");
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each field is checked and then cleared.
        if (appartmentReceiver != null) {
            unregisterReceiver(appartmentReceiver);
            appartmentReceiver = null;
        }

        if (tenantReceiver != null) {
            unregisterReceiver(tenantReceiver);
            tenantReceiver = null;
        }

        if (monitorReceiver != null) {
            unregisterReceiver(monitorReceiver);
            monitorReceiver = null;
        }

        if (committeReceiver != null) {
            unregisterReceiver(committeReceiver);
            committeReceiver = null;
        }
        if (entranceReceiver != null) {
            unregisterReceiver(entranceReceiver);
            entranceReceiver = null;
        }

        if (tenantDetailsReceiver != null) {
            unregisterReceiver(tenantDetailsReceiver);
            tenantDetailsReceiver = null;
        }

        if(registerDeviceReceiver !=null){
            unregisterReceiver(registerDeviceReceiver);
            registerDeviceReceiver = null;
        }

        super.onDestroy();
    }


    /**
     * Third step. It asks for the building's entrances with issecurity=0. Of the error reply
     * strings, only "8404" is checked here.
     */
    void DownloadEntrance(String phone)
    {
        String  commandGetEntrances = "getlistentrance&buildingid=" + LocalData.GetBuildingNumber() + "&issecurity=0";
        if (entranceReceiver != null) {
            unregisterReceiver(entranceReceiver);
            entranceReceiver = null;
        }
        registerReceiver(entranceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int mError = intent.getIntExtra("code", -1);
                String mResponse = intent.getStringExtra("json");

                if (mError != -1) {
                    if (mResponse.equals("8404")) {
                        Intent responseintent = new Intent(maction);
                        responseintent.putExtra("err", true);
                        sendBroadcast(responseintent);
                    } else {

                        ArrayList<Entrance> entrances = JsonConverter.getEntrance(mResponse);

                        // The local table is replaced as a whole. A reply with an empty list
                        // leaves it empty, and the chain still goes on.
                        DBEntrance.DeleteAll();
                        for(int i=0;i<entrances.size();i++){
                            DBEntrance.AddOrUpdateIfExist(entrances.get(i));
                        }
                        // Monitors are requested only after the entrances are stored.
                        DownloadMonitor();
                    }
                }
                else {
                    Intent responseintent = new Intent(maction);
                    responseintent.putExtra("err", true);
                    sendBroadcast(responseintent);
                }
            }
        }, new IntentFilter(commandGetEntrances));

        NetworkService.StartNetworkService(this, commandGetEntrances, commandGetEntrances, "GET");

    }


    /**
     * Last step of the chain. It stores only the monitors of the local apartment and reports
     * success. The reply strings "8404" and "8405" both count as failure.
     */
    void DownloadMonitor() {
        Log.d("updateData","DownloadSersvice DownloadMonitor");
        String commandGetMonitor = "getlistmonitor&buildingid=" + LocalData.GetBuildingNumber();
        if (monitorReceiver != null) {
            unregisterReceiver(monitorReceiver);
            monitorReceiver = null;
        }
        registerReceiver(monitorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int mError = intent.getIntExtra("code", -1);
                String mResponse = intent.getStringExtra("json");

                if (mError != -1) {
                    if (mResponse.equals("8404")) {
                        Intent responseintent = new Intent(maction);
                        responseintent.putExtra("err", true);
                        sendBroadcast(responseintent);
                    } else if (mResponse.equals("8405")) {
                        Intent responseintent = new Intent(maction);
                        responseintent.putExtra("err", true);
                        sendBroadcast(responseintent);
                    } else {

                        ArrayList<Monitor> monitors = JsonConverter.getMonitors(mResponse);

                        // Sorts ascending by apartment number, so for example 12, 3, 7 becomes 3,
                        // 7, 12. Integer.compare avoids the overflow that subtracting the two
                        // numbers could cause.
                        Collections.sort(monitors, new Comparator<Monitor>() {
                            @Override
                            public int compare(Monitor o1, Monitor o2) {
                                return Integer.compare(o1.ApparmentNumber, o2.ApparmentNumber);
                            }
                        });

                        // After clearing the table, only monitors whose apartment number equals
                        // the stored one are kept. With stored 7 and a reply of 3, 7, 7, 12, two
                        // rows are written.
                        DBMonitor.DeleteAll();
                        for (int i = 0; i < monitors.size(); i++) {
                            if (monitors.get(i).ApparmentNumber == LocalData.GetAppartmentNumber()) {
                                DBMonitor.AddOrUpdateIfExist(monitors.get(i));
                            }
                        }

                        // This is the only place in the chain that broadcasts err=false.
                        Intent responseintent = new Intent(maction);
                        responseintent.putExtra("err", false);
                        sendBroadcast(responseintent);

                        // Stopping here leads to onDestroy, which unregisters the receivers still
                        // held in fields, this one included.
                        stopSelf();
                    }
                }
                else {
                    // A failure does not stop the service. The receivers stay registered until the
                    // next start replaces them or the service is destroyed.
                    Intent responseintent = new Intent(maction);
                    responseintent.putExtra("err", true);
                    sendBroadcast(responseintent);
                }
            }
        }, new IntentFilter(commandGetMonitor));

        NetworkService.StartNetworkService(this, commandGetMonitor, commandGetMonitor, "GET");
    }
}
