/*
 * Lists the call records kept in DBCall and lets the user delete all of them. The list is read
 * once when the view is created and rebuilt only after a delete. ShowProgress and HideProgress
 * manage an overlay dialog as on the other screens, but nothing in this class calls them.
 */
package Fragments;

import Adapters.CallAdapter;

import DataBases.DBCall;

import Interfaces.IBackFragment;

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

import com.seldelio.intercomclient.R;

public class ReportEntryFragment extends Fragment implements IBackFragment {
    Dialog mOverlayDialog;
    protected BroadcastReceiver receiverAuth;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.report_entry_fragment, container, false);
        final ListView lvCall = (ListView) view.findViewById(R.id.lvCall);

        // Rows are read from DBCall once, when the view is created, so records added later appear
        // only after the view is recreated.
        lvCall.setAdapter(new CallAdapter(getActivity(), DBCall.GetAll()));

        Button btnDeleteAll = (Button) view.findViewById(R.id.btnDeleteAll);
        btnDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBCall.RemoveAll();
                // After RemoveAll, a fresh adapter over a new GetAll() result is set, so the list
                // shows the emptied store instead of the old rows.
                lvCall.setAdapter(new CallAdapter(getActivity(), DBCall.GetAll()));

            }
        });

        return view;
    }

    void ShowProgress() {
        Log.e("YOSI_QB", "ReportEntryFragment ShowProgress");
        mOverlayDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
        mOverlayDialog.setContentView(R.layout.progressbar_layout);
        mOverlayDialog.setCancelable(false);
        mOverlayDialog.show();
    }

    @Override
    public Fragment GetFragment() {
        return this;
    }

    /**
     * Returns 13, the same value as ReportDoorEntryFragment.
     */
    @Override
    public int GetIndexack() {
        return 13;
    }

    @Override
    public int GetTag() {
        return 15;
    }

    public void HideProgress() {
        if (mOverlayDialog != null)
            mOverlayDialog.dismiss();

    }

}
