/*
 * Checks whether the current local time of day lies inside a start–end window given as "HH:mm"
 * strings, including windows that cross midnight, and formats the current date and time.
 */
package Utils;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeCalauator {
    public static boolean IsBetween(String start,String end){
        if(start==null || end==null) return false;
        // Each string is split on its colon into hour and minute. A missing part or a non-number
        // throws an exception instead of returning false.
        Time startTime = new Time(Integer.parseInt(start.split(":")[0]),Integer.parseInt(start.split(":")[1]),0);
        Time endTime  = new Time(Integer.parseInt(end.split(":")[0]),Integer.parseInt(end.split(":")[1]),0);
        // All calendars are moved to one fixed date (year 1, month index 2, day 5), so only hour
        // and minute decide the comparisons.
        Calendar tim1 = Calendar.getInstance(); tim1.set(1, 2, 5, startTime.getHours(), startTime.getMinutes(), 0);
        Calendar tim2 = Calendar.getInstance(); tim2.set(1, 2, 5, endTime.getHours(), endTime.getMinutes(), 0);
        Calendar timE = Calendar.getInstance(); timE.set(1, 2, 5, 23, 59, 0);

        Calendar current = Calendar.getInstance();
        current.set(1,2,5);
        current.set(1,2,5,current.getTime().getHours(),current.getTime().getMinutes(),0);
        // range crosses midnight: inside after the start or before the end
        if(startTime.after(endTime))
            return current.after(tim1) || current.before(tim2);
        // For example, 09:00 to 17:00 counts 12:30 as inside.
        if (current.after(tim1) && current.before(tim2))
            return true;
        return false;
    }

    public static String GetTimeNow(){
        Calendar c = Calendar.getInstance();
        // Formats local time on a 24-hour clock to the minute.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }
}
