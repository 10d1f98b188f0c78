/*
 * Shows each Call as a fresh row_call row whose three text views hold the call's Data, Date and
 * From fields. The constructor passes the list to ArrayAdapter and also keeps its own reference,
 * so getView reads each row's item from that same list by position.
 */
package Adapters;

import Interfaces.IOnOutgoingCall;

import Models.Call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldelio.intercomclient.R;

import java.util.ArrayList;

public class CallAdapter extends ArrayAdapter<Call> {

    private Context context;
    private ArrayList<Call> calls;
    private IOnOutgoingCall OnOutgoingCall;

    /**
     * The layout given to super is only ArrayAdapter's default; getView inflates row_call itself
     * for every row.
     */
    public CallAdapter(Context _context, ArrayList<Call> _calls) {
        super(_context, R.layout.row_call, _calls);
        context = _context;
        calls = _calls;
    }
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.row_call, parent, false);

        TextView tvFrom = (TextView) view.findViewById(R.id.tvFrom);
        TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
        TextView tvData = (TextView) view.findViewById(R.id.tvData);

        Call call = calls.get(position);

        tvData.setText(call.Data);
        tvDate.setText(call.Date);
        tvFrom.setText(call.From);

        return view;
    }
}
