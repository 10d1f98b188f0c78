/*
 * Stand-in for com.github.florent37:singledateandtimepicker (not served by any registry): the
 * dialog around SingleDateAndTimePicker, an android.app.AlertDialog opened at the default date,
 * titled; OK hands the chosen date to the Listener, and the DisplayListener hears it open and
 * close.
 */
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builder gathers the title, default date, day formatter and both listeners, and its display()
 * hands them to a new dialog. That dialog builds the picker and wraps it in an AlertDialog with OK
 * and Cancel buttons. OK passes picker.getDate() to the Listener, while Cancel only closes the
 * dialog. The DisplayListener hears onDisplayed when the dialog shows and onClosed on any
 * dismissal, OK included. This stub uses a framework AlertDialog, where the library shows its
 * picker in a bottom sheet.
 */
public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    public interface DisplayListener {
        void onDisplayed(SingleDateAndTimePicker picker);

        void onClosed(SingleDateAndTimePicker picker);
    }

    private final Context context;
    private final String title;
    private final Date defaultDate;
    private final SimpleDateFormat dayFormatter;
    private final Listener listener;
    private final DisplayListener displayListener;

    private SingleDateAndTimePickerDialog(Builder builder) {
        context = builder.context;
        title = builder.title;
        defaultDate = builder.defaultDate;
        dayFormatter = builder.dayFormatter;
        listener = builder.listener;
        displayListener = builder.displayListener;
    }

    private void display() {
        final SingleDateAndTimePicker picker = new SingleDateAndTimePicker(context);
        if (dayFormatter != null)
            picker.setDayFormatter(dayFormatter);
        if (defaultDate != null)
            picker.setDefaultDate(defaultDate);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null)
                            listener.onDateSelected(picker.getDate());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (displayListener != null)
                    displayListener.onDisplayed(picker);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (displayListener != null)
                    displayListener.onClosed(picker);
            }
        });
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private String title;
        private Date defaultDate;
        private SimpleDateFormat dayFormatter;
        private Listener listener;
        private DisplayListener displayListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder defaultDate(Date defaultDate) {
            this.defaultDate = defaultDate;
            return this;
        }

        public Builder setDayFormatter(SimpleDateFormat dayFormatter) {
            this.dayFormatter = dayFormatter;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder displayListener(DisplayListener displayListener) {
            this.displayListener = displayListener;
            return this;
        }

        public void display() {
            new SingleDateAndTimePickerDialog(this).display();
        }
    }
}
