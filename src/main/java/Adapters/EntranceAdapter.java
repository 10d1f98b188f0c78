/*
 * Lists building entrances in row_entrance rows, each with the entrance name, a type label and a
 * call button. The label shows the entrance string when isSecurity is 0 and the doorman string for
 * any other value. The call button checks VideoChatManager.isInternetConnected at the moment it is
 * pressed, then either starts the entrance's own MakeCall or shows a short toast saying there is
 * no connection.
 */
package Adapters;

import Interfaces.IOnOutgoingCall;

import Models.Entrance;

import DormeVel.VideoChatManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.seldelio.intercomclient.R;

import java.util.ArrayList;

public class EntranceAdapter extends ArrayAdapter<Entrance> {

    private Context context;
    private ArrayList<Entrance> entrances;
    private IOnOutgoingCall OnOutgoingCall;

    public EntranceAdapter(Context _context, ArrayList<Entrance> _entrances) {
        super(_context, R.layout.row_entrance, _entrances);
        context = _context;
        entrances = _entrances;
    }

    /**
     * This only stores the listener; the call button in getView goes through entrance.MakeCall
     * directly.
     */
    public void setOnOutgoingCall(IOnOutgoingCall eventListener) {
        OnOutgoingCall = eventListener;
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.row_entrance, parent, false);

        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvType = (TextView) view.findViewById(R.id.tvType);

        final Entrance entrance = entrances.get(position);
        tvName.setText(entrance.Name);

        Button btnCall = (Button) view.findViewById(R.id.btnCall);

        // Only 0 counts as an entrance; for example, isSecurity values of 1 and 2 both show the
        // doorman label.
        if (entrance.isSecurity == 0) {
            tvType.setText(context.getString(R.string.entrance));
        }else {
            tvType.setText(context.getString(R.string.doorman));
        }

        btnCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Connectivity is checked on each press, so a row drawn while offline can still
                // place a call once the connection returns.
                if (VideoChatManager.isInternetConnected()) {
                    entrance.MakeCall();
                } else {
                    Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });



        return view;
    }

}
