/*
 * Two independent static helpers: one asks the connectivity service whether the active network is
 * connected, the other shows an error dialog whose one OK button just closes it.
 */
package Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.seldelio.intercomclient.R;

public class Internet {
    /**
     * True when the active network is connected.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, the network counts as unavailable.
        if (connectivityManager == null)
            return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null, which also reads as
        // unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Tells the user there is no connection.
     */
    public static void ShowDialog(Activity activity) {
        // Nothing is shown for a missing activity, or for one that is finishing and has no window
        // to show a dialog on.
        if (activity == null || activity.isFinishing())
            return;
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.error))
                .setMessage(activity.getString(R.string.no_internet_connection))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
