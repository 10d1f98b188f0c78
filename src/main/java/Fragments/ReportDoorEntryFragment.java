/*
 * Shows the door guests recorded for this tenant's building and apartment, fetched from the server
 * each time the screen resumes or the refresh button is pressed. start() opens a blocking progress
 * dialog and sends a getlistguests request. On success it refills the guest list and calls
 * setEnteriesList, which creates the adapter on each view's first load and notifies it after that.
 * The dialog is closed on both the success and the error path. Static fields hold the latest
 * instance and its image container, so static callers such as canGoBack can reach the screen;
 * isOnTop records whether it is resumed.
 */
package Fragments;

import Adapters.DoorEnteryAdapter;

import Interfaces.IBackFragment;

import Models.DoorGuest;

import Net.Network;
import Net.RequestJsonListiner;

import Utils.JsonConverter;
import Utils.TimeParse;

import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.seldelio.intercomclient.App;
import com.seldelio.intercomclient.LocalData;
import com.seldelio.intercomclient.NetworkService;
import com.seldelio.intercomclient.R;

import java.util.ArrayList;

public class ReportDoorEntryFragment extends Fragment implements IBackFragment {
    private static final String TAG = "ReportDoorEntryFragment";
    Dialog mOverlayDialog;
    /**
     * Set in onCreateView, so it always points at the instance whose view was created most
     * recently.
     */
    public static ReportDoorEntryFragment reportDoorEntryFragment;
    protected BroadcastReceiver receiverAuth;

    ListView lvDoorEntery;
    /**
     * Static so canGoBack can reach it without an instance; it is also handed to the adapter when
     * the adapter is built.
     */
    static ViewGroup imageView;
    DoorEnteryAdapter doorEnteryAdapter;
    ArrayList<DoorGuest> doorEnteries = new ArrayList<DoorGuest>();
    /**
     * True only between onResume and onPause of the most recent instance.
     */
    public static boolean isOnTop = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.report_door_entry_fragment, container, false);

        lvDoorEntery = (ListView) view.findViewById(R.id.lvDoorEntery);
        doorEnteryAdapter = null;
        reportDoorEntryFragment = this;
        imageView = (ViewGroup) view.findViewById(R.id.imageView);
        Button btnRefefresh = (Button) view.findViewById(R.id.btnRefefresh);
        btnRefefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });

        return view;
    }

    /**
     * Every call dismisses the earlier dialog, then creates a new non-cancelable panel dialog and
     * overwrites the field, so HideProgress always reaches the one showing.
     */
    void ShowProgress() {
        Log.e("YOSI_QB", "ReportEntryFragment ShowProgress");
        HideProgress();
        mOverlayDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
        mOverlayDialog.setContentView(R.layout.progressbar_layout);
        mOverlayDialog.setCancelable(false);
        mOverlayDialog.show();
    }

    @Override
    public Fragment GetFragment() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnTop = true;
        // Reloading on every resume means returning to this screen always refetches the list.
        start();

    }

    @Override
    public void onPause() {

        super.onPause();
        isOnTop = false;
    }

    @Override
    public int GetIndexack() {
        return 13;
    }

    @Override
    public int GetTag() {
        return 13;
    }

    public void start() {
        ShowProgress();
        Log.d(TAG, "start ");
        // The time 30 days ago is formatted as yyyy-MM-dd HH:mm:ss; it is
        // URL-encoded on the next line because it contains a space and colons.
        String date = TimeParse.getDateByFormatStatic(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000, "yyyy-MM-dd HH:mm:ss");
        String url = NetworkService.URL_SERVER + "getlistguests" + "&buildingid=" + LocalData.GetBuildingNumber() + "&appartment=" + LocalData.GetAppartmentNumber() + "&date=" + App.encodeUrl(date);
        Log.d(TAG, "start url: " + url);
        new Network().Request(null, url, new RequestJsonListiner() {
            @Override
            public void OnResponse(String response, boolean isError, String message) {
                Log.d(TAG, "start  getlistguests OnResponse: " + response);
                if (!isError) {
                    Log.d(TAG, "start getlistguests 8200 ");
                    // The list is refilled in place: the adapter refers to it.
                    doorEnteries.clear();
                    doorEnteries.addAll(JsonConverter.getDoorGuestEntery(response));
                    setEnteriesList();

                } else {
                    // On error the previous list stays on screen and only the dialog is closed.
                    HideProgress();
                }
            }
        });

    }

    private void setEnteriesList() {
        Log.d(TAG, "setEnteriesList ");
        // The adapter is built on the first successful response for each view; later refreshes
        // only notify it.
        if (doorEnteryAdapter == null) {
            doorEnteryAdapter = new DoorEnteryAdapter(getActivity(), doorEnteries, imageView);
            lvDoorEntery.setAdapter(doorEnteryAdapter);

        } else {
            doorEnteryAdapter.notifyDataSetChanged();
        }
        HideProgress();
    }

    public void HideProgress() {
        if (mOverlayDialog != null)
            mOverlayDialog.dismiss();

    }

    /**
     * Consumes a back press while the image overlay is visible by hiding it and returning false,
     * and returns true otherwise; onCreateView must have run at least once, since that is where
     * the static imageView is set.
     */
    public static boolean canGoBack() {
        if (imageView.getVisibility() == View.VISIBLE) {
            imageView.setVisibility(View.GONE);
            return false;
        }
        return true;
    }
}
