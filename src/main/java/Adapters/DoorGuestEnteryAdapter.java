/*
 * Draws one row per DoorGuestEntery with its open time, entrance name and tenant name, plus a
 * thumbnail that Glide loads from NetworkService's image base URL joined with the entry's picture
 * path. The imageView group, supplied by the parent adapter, is a shared overlay. Tapping a
 * thumbnail makes the overlay visible and loads the same picture into its R.id.image child, and
 * tapping the overlay hides it. Because the overlay is shared, every getView call sets its click
 * listener again, and each of these listeners does the same thing.
 */
package Adapters;

import Interfaces.IOnOutgoingCall;

import Models.DoorGuestEntery;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.seldelio.intercomclient.NetworkService;
import com.seldelio.intercomclient.R;

import java.util.ArrayList;

public class DoorGuestEnteryAdapter extends ArrayAdapter<DoorGuestEntery> {
    ArrayList<DoorGuestEntery> doorEnteries = new ArrayList<>();
    private Context context;
    private IOnOutgoingCall OnOutgoingCall;
    ViewGroup imageView;

    /**
     * The constructor replaces the empty initial list with the caller's list, and getView reads
     * entries from it by position.
     */
    public DoorGuestEnteryAdapter(Context _context, ArrayList<DoorGuestEntery> _doorEnteries, ViewGroup imageView) {
        super(_context, R.layout.row_call, _doorEnteries);
        this.imageView = imageView;
        context = _context;
        doorEnteries = _doorEnteries;

    }

    private static final String TAG = "DoorGuestEnteryAdapter";
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.row_door_entery, parent, false);

        TextView tvFrom = (TextView) view.findViewById(R.id.tvFrom);
        TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
        TextView tvData = (TextView) view.findViewById(R.id.tvData);
        ImageView image = (ImageView) view.findViewById(R.id.ivImage);

        final DoorGuestEntery doorEntery = doorEnteries.get(position);

        // The view ids don't match what they show: tvFrom holds the open time, tvData the entrance
        // name and tvDate the tenant name.
        tvFrom.setText(doorEntery.getOpenTime());
        tvData.setText(doorEntery.getEntranceName());
        tvDate.setText(doorEntery.getTanentName());


        Log.d(TAG, "NetworkService.getImagBaseUrl() + doorGuestEntery.getPictureurl(): " + NetworkService.getImagBaseUrl() + doorEntery.getPictureurl());

        // The URL is the base string followed directly by the picture path, with no separator
        // added, so any slash must come from one of the two parts. RESOURCE keeps the decoded,
        // transformed image in the disk cache, and placeholder(null) shows nothing while the image
        // loads.
        Glide.with(context)
                .load(NetworkService.getImagBaseUrl() + doorEntery.getPictureurl())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(null)
                .into(image);

        // Tapping the enlarged image hides it again
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView.setVisibility(View.GONE);
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty picture path means there is no image, so the tap does nothing. The
                // literal comes first in equals so that the call itself cannot throw on a null
                // path.
                if(!"".equals(doorEntery.getPictureurl())) {
                    imageView.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(NetworkService.getImagBaseUrl() + doorEntery.getPictureurl())
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(null)
                            .into((ImageView) imageView.findViewById(R.id.image));
                }
            }
        });

        return view;
    }
}
