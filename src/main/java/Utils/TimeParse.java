package Utils;

import android.util.Log;

import com.seldelio.intercomclient.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeParse {
    /**
     * The full date shown on screen, e.g. "28/03/2021 12:00:00".
     */
    private static final String DATE_FULL_FORMAT = "dd/MM/yyyy HH:mm:ss";

    /**
     * Same as MainActivity.getDateByFormatStatic: default locale and time zone.
     */
    public static String getDateByFormatStatic(long time, String format) {
        return MainActivity.getDateByFormatStatic(time, format);
    }

    public static String getNowDateByFormatStatic(String format) {
        return getDateByFormatStatic(System.currentTimeMillis(), format);
    }

    public static String getDateFull(long time) {
        return getDateByFormatStatic(time, DATE_FULL_FORMAT);
    }

    /**
     * Reads back a getDateFull text. Text it can't read gives the current time.
     */
    public static long getDateInMillisecond(String date) {
        try {
            return new SimpleDateFormat(DATE_FULL_FORMAT).parse(date).getTime();
        } catch (ParseException e) {
            Log.e("TimeParse", "getDateInMillisecond can't parse: " + date, e);
            return System.currentTimeMillis();
        }
    }
}
