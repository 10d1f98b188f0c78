/*
 * Builds a pager page entirely in code: a full-size vertical LinearLayout whose gravity centres
 * one TextView holding the device's GetName text at 20 sp.
 */
package Views;

import Enums.EnumCallerType;

import Interfaces.IDevice;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One page of the entrance or doorman pager: the device's name, centred.
 */
public class EntranceLayout extends LinearLayout {

    public EntranceLayout(Context context, IDevice device, EnumCallerType callerType) {
        super(context);
        // Matching the parent both ways makes the page fill the pager.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        TextView tvName = new TextView(context);
        tvName.setText(device.GetName());
        tvName.setGravity(Gravity.CENTER);
        // SP units follow the user's font-size setting.
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // The text view spans the full width and centres its own text too, so a long name wraps
        // centred.
        addView(tvName, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
