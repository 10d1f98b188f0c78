/*
 * Builds one row per DoorGuest, and each row holds a nested ListView of that guest's entries,
 * drawn by DoorGuestEnteryAdapter. Rows for guests without a code hide the header and always show
 * the nested list. Rows with a code fill the header with name, phone, code and dates, and a tap on
 * the row toggles the nested list. The open state is written back to the DoorGuest with
 * setIstOpen, so rebuilding the row restores it through isIstOpen. The imageView group is passed
 * unchanged to every nested adapter, which uses it as a shared overlay for an enlarged picture.
 */
package Adapters;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldelio.intercomclient.R;

import java.util.ArrayList;

public class DoorEnteryAdapter extends ArrayAdapter<DoorGuest> {
    ArrayList<DoorGuest> doorCodes = new ArrayList<>();
    private Context context;
    private IOnOutgoingCall OnOutgoingCall;
    DeleteCallBack deleteCallBack;
    SelctedCallBack selctedCallBack;
    ViewGroup imageView;



    /**
     * imageView is not built here; it is the caller's shared picture overlay, handed on to each
     * nested DoorGuestEnteryAdapter this adapter creates.
     */
    public DoorEnteryAdapter(Context _context, ArrayList<DoorGuest> _doorCodes, ViewGroup imageView) {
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
        TextView tvPhone = (TextView) view.findViewById(R.id.tvData);
        TextView tvCode = (TextView) view.findViewById(R.id.tvCode);

        ImageButton deleteButton = (ImageButton) view.findViewById(R.id.delete_ib);
        LinearLayout topLL = (LinearLayout) view.findViewById(R.id.top_lin);

        final DoorGuest doorGuestCode = doorCodes.get(position);

        final ListView listView = (ListView) view.findViewById(R.id.enteries_listview);

        // A new nested adapter is created on every getView call, over the guest's own entry list
        // rather than a copy.
        listView.setAdapter(new DoorGuestEnteryAdapter(this.context, doorGuestCode.getDoorGuestEnters(), imageView));

        // This must follow setAdapter, because the helper works from the nested list's children,
        // and those exist only once an adapter is attached.
        Utility.setListViewHeightBasedOnChildren(listView);

        // The delete button starts hidden in every row, in both branches below.
        deleteButton.setVisibility(View.GONE);
        // Entries without a guest code show only their entry list
        if (!doorGuestCode.isCodeGuest()) {
            listView.setVisibility(View.VISIBLE);
            topLL.setVisibility(View.GONE);
        } else {
            tvFrom.setText(doorGuestCode.getName());
            tvPhone.setText(doorGuestCode.getCell());
            tvCode.setText(doorGuestCode.getCode());
            tvStart.setText(doorGuestCode.getStartDate());
            tvEnd.setText(doorGuestCode.getEndDate());


            if (doorGuestCode.isSelected())
                view.setBackgroundResource(R.drawable.selector_row);
            else
                view.setBackgroundResource(R.drawable.selector_row);


            // Restores the expanded state kept on the model, so a row scrolled out and back in
            // keeps the state it had.
            if (doorGuestCode.isIstOpen())
                listView.setVisibility(View.VISIBLE);
            else
                listView.setVisibility(View.GONE);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no callback registered the press is ignored; otherwise the callback
                    // gets the guest's Ix and this row's position.
                    if(deleteCallBack!=null)
                        deleteCallBack.onDeletePressed(doorGuestCode.getIx(), position);

                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle is decided from the list's current visibility, and the model flag
                    // is set to match, so the next getView draws the same state.
                    if (listView.getVisibility() == View.GONE) {
                        doorGuestCode.setIstOpen(true);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        doorGuestCode.setIstOpen(false);
                        listView.setVisibility(View.GONE);
                    }
                }
            });
        }
        return view;
    }

    public void setSelctedCallBack(SelctedCallBack selctedCallBack) {
        this.selctedCallBack = selctedCallBack;
    }

    /**
     * The delete listener reads this field at click time, so a callback set after rows were drawn
     * still applies to them.
     */
    public void setDeleteCallBack(DeleteCallBack deleteCallBack) {
        this.deleteCallBack = deleteCallBack;
    }
}
