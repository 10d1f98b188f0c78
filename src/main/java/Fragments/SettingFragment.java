/*
 * Settings screen for values kept in LocalData: a silence time window, a silence-mode flag, the
 * ring time, do-not-disturb, and a factory reset. Most controls write to LocalData as soon as they
 * change. DND instead goes through a server request and is stored only when the server answers
 * "8200"; otherwise the toggle is rolled back. The SMS monitor button registers a broadcast
 * receiver filtered on an action string and then starts NetworkService with that same action. The
 * receiver unregisters itself on its first delivery, and onStop removes it if it is still pending.
 */
package Fragments;

import Interfaces.IBackFragment;

import Net.NetworkRequest;
import Net.RequestJsonListiner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.seldelio.intercomclient.LocalData;
import com.seldelio.intercomclient.NetworkService;
import com.seldelio.intercomclient.R;
import com.seldelio.intercomclient.StartActivity;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment implements IBackFragment {
    Dialog mOverlayDialog;
    protected BroadcastReceiver receiverAuth;
    /**
     * Kept as a field so the one-argument setDnd can pass it to the static overload.
     */
    private ToggleButton btnDnd;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.setting_fragment, container, false);
        final TextView tvFrom = (TextView) view.findViewById(R.id.tvFrom);
        final TextView tvTo = (TextView) view.findViewById(R.id.tvTo);
        final CheckBox cbSilenceMode = (CheckBox) view.findViewById(R.id.cbTime);
        String from = LocalData.GetTimeFrom();
        String to = LocalData.GetTimeTo();
        tvFrom.setText(from);
        tvTo.setText(to);
        cbSilenceMode.setChecked(LocalData.GetIsSilenceMode());
        tvFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String from = LocalData.GetTimeFrom();
                // The stored value must be "hour:minute" with integer parts, or parseInt or the
                // array index throws; for example "22:30" opens the picker at hour 22, minute 30.
                int hour = Integer.parseInt(from.split(":")[0]);
                int minute = Integer.parseInt(from.split(":")[1]);

                TimePickerDialog mTimePicker;
                // The trailing true argument puts the picker in 24-hour mode, which matches the
                // %02d:%02d format used when saving.
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Zero-padded 24-hour text: hour 7, minute 5 becomes "07:05" and is saved,
                        // so the next click parses it back to 7 and 5.
                        tvFrom.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                        LocalData.SetTimeFrom(tvFrom.getText().toString());

                    }
                }, hour, minute, true);
                mTimePicker.setTitle(getActivity().getString(R.string.from));
                mTimePicker.show();
            }
        });

        tvTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String to = LocalData.GetTimeTo();
                // Same "hour:minute" rule as the From field applies to the stored end time.
                int hour = Integer.parseInt(to.split(":")[0]);
                int minute = Integer.parseInt(to.split(":")[1]);

                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        tvTo.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                        LocalData.SetTimeTo(tvTo.getText().toString());

                    }
                }, hour, minute, true);
                mTimePicker.setTitle(getActivity().getString(R.string.to));
                mTimePicker.show();
            }
        });

        cbSilenceMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Saved at once on every toggle, with no confirmation step.
                LocalData.SetIsSilenceMode(b);
            }
        });

        Button btnSmsMonitor = (Button) view.findViewById(R.id.btnSmsMonitor);
        btnSmsMonitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingFragment.this.GetSmsMonitor();

            }
        });

        final TextView etRingTime = (TextView) view.findViewById(R.id.etRingTime);

        etRingTime.setText(LocalData.GetRingTime() + "");
        final Button btnSetRing = (Button) view.findViewById(R.id.btnSetRing);
        btnSetRing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strVal = etRingTime.getText().toString();
                try {
                    // Values below 1 are clamped, so "0" or "-5" is saved as 1 and the field is
                    // rewritten to "1". Non-numeric or out-of-range text throws and falls to the
                    // catch.
                    int time = Integer.parseInt(strVal);
                    if (time < 1) {
                        etRingTime.setText("1");
                        time = 1;

                    }
                    LocalData.SetRingTime(time);
                } catch (Exception ex) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.err_ring_param_not_valid), Toast.LENGTH_SHORT).show();
                    // On invalid input the field shows the stored ring time again, and LocalData
                    // is left unchanged.
                    etRingTime.setText(LocalData.GetRingTime() + "");
                }

            }
        });
        Button btnReset = (Button) view.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.reset_factory_default)
                        .setMessage(R.string.are_you_sure_that_you_want_to_reset)
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // LocalData is cleared, then StartActivity is launched with
                                // CLEAR_TOP and this activity is finished, so the app reopens from
                                // its start screen.
                                LocalData.Reset();
                                Intent intent = new Intent(getActivity(), StartActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                getContext().startActivity(intent);
                                getActivity().finish();
                                dialog.dismiss();

                            }
                        });
                alertdialogbuilder.show();

            }
        });

        btnDnd = (ToggleButton) view.findViewById(R.id.btnDnd);
        // Only a stored value of 1 shows as on; every other value shows as off.
        btnDnd.setChecked(LocalData.getDnd() == 1);
        btnDnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the click listener runs, the ToggleButton has already flipped, so
                // isChecked is the state the user is asking for.
                setDnd(btnDnd.isChecked() ? 1 : 0);
            }
        });


        return view;
    }

    protected void setDnd(final int dnd) {
        setDnd(dnd, btnDnd);
    }

    public static void setDnd(final int dnd, final ToggleButton btnDnd) {
        // The button stays disabled until the response callback runs, so it cannot be clicked
        // again while a request is pending.
        btnDnd.setEnabled(false);


        String url = NetworkService.URL_SERVER + "setdnd" + "&qblogin=" + LocalData.GetQBId() + "&DND=" + dnd;

        new NetworkRequest().Get(url, new RequestJsonListiner() {
            @Override
            public void OnResponse(String responseCode, boolean isError, String message) {

                btnDnd.setEnabled(true);

                // Only "8200" counts as success. A null response or any other code restores the
                // toggle from the stored value. For example, if the user switches DND on and the
                // request fails while 0 is stored, the toggle goes back to off.
                if (responseCode != null && responseCode.equals("8200")) {

                    LocalData.setDnd(dnd);

                } else {
                    btnDnd.setChecked((LocalData.getDnd() == 1));
                }
            }
        });
    }


    void GetSmsMonitor() {
        Log.e("YOSI_QB", "SettingFragment GetSmsMonitor to--> ShowProgress");
        ShowProgress();
        // This string is both the IntentFilter action and the first two arguments to
        // StartNetworkService; the receiver fires only for broadcasts with exactly this action.
        String action = "gettenantauth" + "&cellular=" + LocalData.GetCellolar();


        getActivity().registerReceiver(receiverAuth = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering on the first broadcast makes the receiver one-shot; clearing the
                // field stops onStop from unregistering it a second time, which would throw.
                HideProgress();
                if (receiverAuth != null) {
                    getActivity().unregisterReceiver(receiverAuth);
                    receiverAuth = null;
                }


                // A missing code extra defaults to -1 and takes the generic error branch; only 0
                // reads the json extra.
                int code = intent.getIntExtra("code", -1);
                if (code == 0) {
                    String responseCode = intent.getStringExtra("json");
                    // "8404" and "8405" each show their own toast. Any other text is parsed as
                    // JSON for an authcode field, and a parse failure is only printed.
                    if (responseCode.equals("8404")) {
                        Toast.makeText(getActivity(), (getResources().getString(R.string.er_inavalid_param)), Toast.LENGTH_LONG).show();

                    } else if (responseCode.equals("8405")) {
                        Toast.makeText(getActivity(), (getResources().getString(R.string.er_tenant_not_found)), Toast.LENGTH_LONG).show();

                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(responseCode);
                            String authCode = jsonObject.getString("authcode");
                            sendSMS(LocalData.GetCellolar(), authCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), (getResources().getString(R.string.error)), Toast.LENGTH_LONG).show();
                }

            }
        }, new IntentFilter(action));
        // The service starts after the receiver is registered, so its broadcast cannot arrive
        // before a listener exists.
        NetworkService.StartNetworkService(getContext(), action, action, "GET");
    }


    private void sendSMS(String phone, String authCode) {

    }

    @Override
    public void onStop() {
        // Removes a receiver still waiting for a reply, so it is not left registered after the
        // screen stops, and closes its overlay.
        if (receiverAuth != null) {
            getActivity().unregisterReceiver(receiverAuth);
            receiverAuth = null;
            HideProgress();
        }
        super.onStop();
    }

    /**
     * Same overlay dialog as the other screens; each call replaces the field, and HideProgress
     * dismisses only the newest dialog.
     */
    void ShowProgress() {
        Log.e("YOSI_QB", "SettingFragment ShowProgress");
        mOverlayDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
        mOverlayDialog.setContentView(R.layout.progressbar_layout);
        mOverlayDialog.setCancelable(false);
        mOverlayDialog.show();
    }

    @Override
    public Fragment GetFragment() {
        return this;
    }

    @Override
    public int GetIndexack() {
        // Returns 8, the same value GetTag returns for this screen.
        return 8;
    }

    @Override
    public int GetTag() {
        return 8;
    }

    public void HideProgress() {
        if (mOverlayDialog != null)
            mOverlayDialog.dismiss();

    }

    // Clears the fragment's child fragment manager through reflection after detaching
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // If the field is missing or access is refused, the reflection exception is rethrown
            // unchecked from onDetach.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }
}
