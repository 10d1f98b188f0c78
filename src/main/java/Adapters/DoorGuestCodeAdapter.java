/*
 * Lists guest door codes, one row per DoorGuest. Each row shows the guest's name, phone, code and
 * validity dates, plus a nested ListView of the guest's entries drawn by DoorGuestEnteryAdapter.
 * Tapping the row toggles the nested list and records the state with setIstOpen; getView reads it
 * back through isIstOpen when the row is rebuilt. The resend button sends the code details, with
 * the building name and address from LocalData, to GuestsDoorCodesFragment.codeRecived. The delete
 * button reports the guest's Ix and the row position to the DeleteCallBack registered through
 * setDeleteCallBack.
 */
package Adapters;

import Fragments.GuestsDoorCodesFragment;

import Interfaces.DeleteCallBack;
import Interfaces.IOnOutgoingCall;
import Interfaces.SelctedCallBack;

import Models.DoorGuest;

import Utils.Utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.seldelio.intercomclient.LocalData;
import com.seldelio.intercomclient.R;

import java.util.ArrayList;

public class DoorGuestCodeAdapter extends ArrayAdapter<DoorGuest> {
    ArrayList<DoorGuest> doorCodes = new ArrayList<>();
    private Context context;
    private IOnOutgoingCall OnOutgoingCall;
    DeleteCallBack deleteCallBack;
    SelctedCallBack selctedCallBack;
    ViewGroup imageView;



    /**
     * imageView is the caller's shared picture overlay; it is only passed on to the nested entry
     * adapters.
     */
    public DoorGuestCodeAdapter(Context _context, ArrayList<DoorGuest> _doorCodes, ViewGroup imageView) {
        super(_context, R.layout.row_call, _doorCodes);
        this.imageView = imageView;
        context = _context;
        doorCodes = _doorCodes;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.row_guest_code_entery, parent, false);

        TextView tvFrom = (TextView) view.findViewById(R.id.tvFrom);
        TextView tvStart = (TextView) view.findViewById(R.id.tvStartDate);
        TextView tvEnd = (TextView) view.findViewById(R.id.tvEndDate);
        TextView tvData = (TextView) view.findViewById(R.id.tvData);
        TextView tvCode = (TextView) view.findViewById(R.id.tvCode);

        final DoorGuest doorGuestEntry = doorCodes.get(position);

        final ListView listView = (ListView) view.findViewById(R.id.enteries_listview);

        // A new nested adapter is built on each getView call, over the guest's own entry list.
        listView.setAdapter(new DoorGuestEnteryAdapter(this.context, doorGuestEntry.getDoorGuestEnters(), imageView));

        // This runs after setAdapter, because the helper works from the nested list's children,
        // which exist only once an adapter is set.
        Utility.setListViewHeightBasedOnChildren(listView);

        // The background marks selection: selected guests get the gray selector and all others the
        // plain one.
        if (doorGuestEntry.isSelected())
            view.setBackgroundResource(R.drawable.selector_row_gray);
        else
            view.setBackgroundResource(R.drawable.selector_row);

        if (doorGuestEntry.isIstOpen())
            listView.setVisibility(View.VISIBLE);
        else
            listView.setVisibility(View.GONE);


        ImageButton deleteButton = (ImageButton) view.findViewById(R.id.delete_ib);
        ImageButton resendButton = (ImageButton) view.findViewById(R.id.resend_sms_ib);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press with no registered callback is ignored; the callback receives the
                // guest's Ix and this row's position.
                if(deleteCallBack!=null)
                    deleteCallBack.onDeletePressed(doorGuestEntry.getIx(), position);

            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is a static call, and the building name and address are read from LocalData
                // when the button is pressed, not when the row was drawn.
                GuestsDoorCodesFragment.codeRecived(doorGuestEntry.getCode(), doorGuestEntry.getName(), doorGuestEntry.getCell()
                    , doorGuestEntry.getStartDate(), doorGuestEntry.getEndDate(), LocalData.GetBuildingName()
                ,LocalData.GetBuildingAddress(), context);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current visibility decides the toggle, and the model flag is kept in step so
                // a rebuilt row matches what the user last saw.
                if (listView.getVisibility() == View.GONE) {
                    doorGuestEntry.setIstOpen(true);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    doorGuestEntry.setIstOpen(false);
                    listView.setVisibility(View.GONE);
                }

            }
        });

        // The text is filled last, straight from the model getters with no formatting; for
        // example, the start and end dates show exactly as the model stores them.
        tvFrom.setText(doorGuestEntry.getName());
        tvData.setText(doorGuestEntry.getCell());
        tvCode.setText(doorGuestEntry.getCode());
        tvStart.setText(doorGuestEntry.getStartDate());
        tvEnd.setText(doorGuestEntry.getEndDate());

        return view;
    }

    public void setSelctedCallBack(SelctedCallBack selctedCallBack) {
        this.selctedCallBack = selctedCallBack;
    }

    public void setDeleteCallBack(DeleteCallBack deleteCallBack) {
        this.deleteCallBack = deleteCallBack;
    }
}
