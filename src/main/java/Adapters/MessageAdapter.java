/*
 * Renders a chat-style list of MyMessage items in row_message rows, each holding both an incoming
 * and an outgoing text view. Each message uses only one of the two: isIncoming decides which view
 * gets the text, and the other is hidden with GONE so it takes up no space in the row.
 */
package Adapters;

import Utils.MyMessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldelio.intercomclient.R;

import java.util.ArrayList;

public class MessageAdapter extends ArrayAdapter<MyMessage> {

    private Context context;
    private ArrayList<MyMessage> messages;

    public MessageAdapter(Context _context, ArrayList<MyMessage> _messages) {
        super(_context, R.layout.row_message, _messages);
        context = _context;
        messages = _messages;
    }
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.row_message, parent, false);

        TextView tvIncoming = (TextView) view.findViewById(R.id.tvIncoming);
        TextView tvOutgoing = (TextView) view.findViewById(R.id.tvOutgoing);

        MyMessage message = messages.get(position);
        // Both views are visible in a freshly inflated row, so hiding the unused one is enough;
        // for example, an outgoing message hides tvIncoming and fills tvOutgoing.
        if(message.isIncoming) {
            tvOutgoing.setVisibility(View.GONE);
            tvIncoming.setText(message.Message);
        }else{
            tvIncoming.setVisibility(View.GONE);
            tvOutgoing.setText(message.Message);

        }

        return view;
    }
}
