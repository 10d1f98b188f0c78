/*
 * Lists Monitor entries using the row_entrance layout it shares with entrances. Each row shows the
 * monitor's first and last name joined by a space, an empty type label and a call button. When
 * pressed, the call button checks VideoChatManager.isInternetConnected, then either runs the
 * monitor's MakeCall or shows a short no-connection toast. The listener set through
 * setOnOutgoingCall is only stored.
 */
package Adapters;

import Interfaces.IOnOutgoingCall;

import Models.Monitor;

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

public class MonitorAdapter extends ArrayAdapter<Monitor> {

    private Context context;
    private ArrayList<Monitor> monitors;
    private IOnOutgoingCall OnOutgoingCall;

    public MonitorAdapter(Context _context, ArrayList<Monitor> _monitors) {
        super(_context, R.layout.row_entrance, _monitors);
        context = _context;
        monitors = _monitors;
    }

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

        final Monitor monitor = monitors.get(position);
        // For example, Name "A" and LastName "B" display as "A B"; string concatenation turns a
        // null part into the word null.
        tvName.setText(monitor.Name + " " + monitor.LastName);

        Button btnCall = (Button) view.findViewById(R.id.btnCall);
        // The shared layout's type label has nothing to show for a monitor, so it is set to empty
        // text.
        tvType.setText("");
        btnCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Connectivity is checked when the button is pressed, not when the row is drawn.
                if (VideoChatManager.isInternetConnected()) {
                    monitor.MakeCall();
                }else{
                    Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });



        return view;
    }

}
