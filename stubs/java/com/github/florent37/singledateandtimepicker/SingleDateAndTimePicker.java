/*
 * Stand-in for com.github.florent37:singledateandtimepicker (not served by any registry): a
 * date-and-time picker built from the framework's DatePicker and TimePicker in a vertical
 * LinearLayout, with a line above them showing the chosen day (in the day formatter, if given).
 */
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The picker is a vertical LinearLayout holding a centred day line, the framework's DatePicker and
 * a 24-hour TimePicker. Any date change redraws the day line from getDate(), which builds the time
 * from both pickers with seconds zero. This stub uses the framework pickers, where the library
 * draws its own scrolling wheels.
 */
public class SingleDateAndTimePicker extends LinearLayout {

    private final TextView dayView;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private SimpleDateFormat dayFormatter;

    public SingleDateAndTimePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        dayView = new TextView(context);
        dayView.setGravity(Gravity.CENTER);
        datePicker = new DatePicker(context);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        addView(dayView);
        addView(datePicker);
        addView(timePicker);
        setDefaultDate(new Date());
    }

    public void setDayFormatter(SimpleDateFormat dayFormatter) {
        this.dayFormatter = dayFormatter;
        showDay();
    }

    public void setDefaultDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        showDay();
                    }
                });
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        showDay();
    }

    /** The date and time the pickers show (seconds zero). */
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute(), 0);
        return calendar.getTime();
    }

    private void showDay() {
        Date date = getDate();
        dayView.setText(dayFormatter != null ? dayFormatter.format(date)
                : DateFormat.getDateInstance(DateFormat.FULL).format(date));
    }
}
