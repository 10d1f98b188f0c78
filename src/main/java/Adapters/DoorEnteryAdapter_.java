/*
 * Shows each DoorEntery as a row_door_entery row with its name, the guest's cellular number and
 * its date. The constructor replaces the empty initial list with the one it is given. getView
 * reads the row's entry from that list by position, so changes to the caller's list show on the
 * next redraw.
 */
package Adapters;

import Interfaces.IOnOutgoingCall;

import Models.DoorEntery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldelio.intercomclient.R;

import java.util.ArrayList;

public class DoorEnteryAdapter_ extends ArrayAdapter<DoorEntery> {

    private Context context;
    private IOnOutgoingCall OnOutgoingCall;
    ArrayList<DoorEntery> doorEnteries = new ArrayList<>();

    public DoorEnteryAdapter_(Context _context, ArrayList<DoorEntery> _doorEnteries) {
        super(_context, R.layout.row_call, _doorEnteries);
        context = _context;
        doorEnteries = _doorEnteries;

    }
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.row_door_entery, parent, false);

        TextView tvFrom = (TextView) view.findViewById(R.id.tvFrom);
        TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
        TextView tvData = (TextView) view.findViewById(R.id.tvData);

        final DoorEntery doorEntery = doorEnteries.get(position);

        // The view ids don't describe their content here: tvData shows the guest's cellular number
        // and tvDate shows the date.
        tvFrom.setText(doorEntery.getName());
        tvData.setText(doorEntery.getGuestCellular());
        tvDate.setText(doorEntery.getDate());


        return view;
    }
}
