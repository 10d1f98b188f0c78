/*
 * Checks in the background whether the app store lists a newer version than the one installed, and
 * if so offers the user an update. The constructor starts checkAppVersionDialogTask at once. The
 * task runs checkAppVersion off the UI thread, then shows the yes/no dialog on the UI thread only
 * if the result is true. Choosing yes calls downloadNewAppVersion, which opens the store listing.
 * The context must be an Activity, because the task casts it to one.
 */
package com.seldelio.intercomclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import org.jsoup.Jsoup;

public class checkUpdatesInStore {
    private static final String TAG = "checkUpdatesInStore";
    String app_version_available_lable = "עדכון גרסת אפליקציה";
    String app_version_available_msg = "ישנו עדכון גרסה לאפליקציה בחנות האפליקציות\n\n\nהאם ברצונך לעדכן גרסה כעת?\n";
    String app_version_available_yes = "עדכן עכשיו";
    String app_version_available_no = "אעדכן מאוחר יותר";

    /**
     * The only action code that alertUserWithTitleAndMessageYesNo acts on; it is the code that
     * gets the update listener.
     */
    public static final int APP_VERSION_UPDATE = 0;
    Context context;

    public checkUpdatesInStore(Context context1){
        context=context1;
        Log.d(TAG,"checkUpdatesInStore start to-- > checkAppVersionDialogTask ");

        new checkAppVersionDialogTask().execute();

    }


    /**
     * Only APP_VERSION_UPDATE gets a positive listener. With any other action the yes button has a
     * null listener and just closes the dialog, and the no button does nothing beyond closing it.
     */
    public  void alertUserWithTitleAndMessageYesNo(String title, String message, String Yes, String NO, final int action) {

        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        };

        DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Yes button clicked

                if(action ==APP_VERSION_UPDATE)
                    downloadNewAppVersion()  ;
            }
        };
        DialogInterface.OnClickListener yesListener = null;
        if( action==APP_VERSION_UPDATE)
            yesListener = updateListener;
        else
            yesListener = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
                .setMessage(message)
                .setPositiveButton(Yes, yesListener)
                .setNegativeButton(NO, noListener);
        builder.show();

    }

    // Compares the installed version with the one shown on the store page
    public boolean checkAppVersion()
    {
        String curVersion ="";
        String newVersion ="";
        boolean isUpdated=false;

            final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
            // Any failure returns false, so no dialog appears. This covers a network error, a page
            // without the version element (first() gives null) and a version string that is not
            // numeric.
            try {
                curVersion = context.getPackageManager().getPackageInfo(appPackageName, 0).versionName;
                newVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + appPackageName + "&hl=en")
                        .timeout(30000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com").get()
                        .select("div[itemprop=softwareVersion]")
                        .first()
                        .ownText();
                Log.d(TAG, "AppVersion curVersion: "+curVersion+"  newVersion="+newVersion);
                // Both strings are turned into numbers by value. An update is offered only when
                // the store number is strictly greater, so equal versions give false.
                isUpdated = (value(curVersion.trim()) < value(newVersion.trim()));
            } catch (Exception e) {

                return false;
            }
        return isUpdated;
    }

    /**
     * Splits at the last dot and recurses, weighting each earlier part by 100. For example,
     * "1.2.3" gives value("1.2")*100+3 = (1*100+2)*100+3 = 10203. A part that is not digits throws
     * a NumberFormatException, which checkAppVersion catches.
     */
    private long value(String string) {
        string = string.trim();
        if (string.contains(".")) {
            final int index = string.lastIndexOf(".");
            return value(string.substring(0, index)) * 100 + value(string.substring(index + 1));
        } else {
            return Long.valueOf(string);
        }
    }
    public void downloadNewAppVersion()
    {
        Log.d(TAG, "AppVersion curVersion: downloadNewAppVersion");
        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
        // The market scheme opens the app's own listing in the installed store app.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        context.startActivity(intent);
   }
    private class checkAppVersionDialogTask extends AsyncTask<Boolean,Boolean, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... voids) {
            Log.d(TAG,"doInBackground  to-- > checkAppVersion ");

            return checkAppVersion();
        }
        @Override
        protected void onPostExecute(Boolean  isNeed)
        {
            Log.d(TAG,"onPostExecute  to-- > result:  "+isNeed);
            // The dialog is skipped if the activity is finishing or destroyed, because a dialog
            // cannot be shown on a window that is gone.
            if(isNeed && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()){

                alertUserWithTitleAndMessageYesNo(app_version_available_lable, app_version_available_msg, app_version_available_yes, app_version_available_no, APP_VERSION_UPDATE);
            }
            super.onPostExecute(isNeed);
        }
    }



}
