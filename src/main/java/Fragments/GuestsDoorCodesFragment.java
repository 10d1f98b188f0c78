/*
 * Lists the guest door codes of the user's building and lets the user add or delete them. start()
 * fetches the list with getlistguests, and setEnteriesList shows it, highlighting the guest in
 * guestIx once. The add panel keeps each time in two forms: display text and a server string in
 * dateFormatServer. save() validates the input, calls addguest, appends the new entry when a code
 * comes back, sends "start" with "6" to every stored entrance, and sends the code text to the
 * guest's number through codeRecived. Deletion runs from the adapter callback through a
 * confirmation dialog to delguest. Every request shows the progress overlay and every response
 * path hides it again.
 */
package Fragments;

import Adapters.DoorGuestCodeAdapter;

import DataBases.DBEntrance;

import Interfaces.DeleteCallBack;
import Interfaces.IBackFragment;

import Models.DoorGuest;
import Models.Entrance;

import Net.Network;
import Net.RequestJsonListiner;

import DormeVel.VideoChatManager;

import Utils.JsonConverter;
import Utils.TimeParse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.seldelio.intercomclient.App;
import com.seldelio.intercomclient.LocalData;
import com.seldelio.intercomclient.NetworkService;
import com.seldelio.intercomclient.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestsDoorCodesFragment extends Fragment implements IBackFragment {
    ListView lvCodes;
    DoorGuestCodeAdapter doorGuestCodeAdapter;
    /**
     * The statics refer to the most recently created view, so canGoBack acts on that one.
     */
    public static GuestsDoorCodesFragment guestsDoorCodesFragment;
    public static RelativeLayout add_screen_rel;
    EditText add_name_ed;
    EditText add_cell_ed;
    TextView  add_end_tv;
    TextView  add_start_tv;
    /**
     * True between onResume and onPause.
     */
    public static boolean isOnTop = false;
    /**
     * Server forms of the chosen times in dateFormatServer; these, not the display texts, go into
     * the addguest request.
     */
    String  startTimeServer;
    String  endTimeServer;
    static ViewGroup imageView;
    /**
     * ix of a guest to highlight after the next list load; 0 means none, and setEnteriesList
     * resets it to 0 after one use.
     */
    int guestIx = 0;
    String dateFormatServer="yyyy-MM-dd HH:mm:ss";

    protected BroadcastReceiver receiverAuth;
    Dialog mOverlayDialog;

    ArrayList<DoorGuest> doorCodes = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.guests_door_codes_fragment, container, false);

        lvCodes = (ListView) view.findViewById(R.id.lvCodes);
        guestsDoorCodesFragment = this;

        add_screen_rel = (RelativeLayout) view.findViewById(R.id.add_screen_rel);
        add_cell_ed  = (EditText) view.findViewById(R.id.add_cell_ed);
        add_name_ed  = (EditText) view.findViewById(R.id.add_name_ed);
        add_end_tv  = (TextView) view.findViewById(R.id.add_end_tv);
        add_start_tv  = (TextView) view.findViewById(R.id.add_start_tv);
        imageView = (ViewGroup) view.findViewById(R.id.imageView);
        // Tapping a time text opens the picker: 2 edits the end time, 1 the start time.
        add_end_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setTime(2);
            }
        });
        add_start_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setTime(1);
            }
        });

        Button btnAdd = (Button) view.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Before the panel opens, the fields are reset to now and now plus one hour, so
                // earlier input does not carry over.
                clearAddScreen();
                App.keyboardUp(add_name_ed, getActivity());
                add_screen_rel.setVisibility(View.VISIBLE);
            }
        });

        Button add_save = (Button) view.findViewById(R.id.add_save);
        add_save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { save(); }
        });

        initTime();
        // guestIx from the arguments is read before start(), because the highlight is applied when
        // that load's response arrives.
        Bundle args = getArguments();
        if (args != null)
            if (args.containsKey("guestIx"))
                guestIx = args.getInt("guestIx");
        start();
        return view;
    }

    private void initTime() {
        // Dividing and then multiplying by 1000 drops the milliseconds: 12345 ms becomes 12000.
        long now = System.currentTimeMillis()/1000;
        now = now * 1000;

        add_start_tv.setText(TimeParse.getDateFull(now));
        startTimeServer = TimeParse.getDateByFormatStatic(now, dateFormatServer);
        // The end defaults to one hour after the start: 60*60*1000 = 3,600,000 ms.
        now += (60*60*1000);
        add_end_tv.setText(TimeParse.getDateFull(now));
        endTimeServer = TimeParse.getDateByFormatStatic(now, dateFormatServer);
    }

    private void setTime(int which) {
        App.keyboardDown(getActivity());
        Date start = new Date();
        Date end = new Date();
        end.setTime(start.getTime()+(60*60*1000));

        // The picker's default comes from the shown text when present: the start from the start
        // text, the end from the end text, otherwise start plus one hour. Empty texts fall back to
        // now and now plus one hour.
        if (!add_start_tv.getText().toString().equals("")) {
            start.setTime(TimeParse.getDateInMillisecond(add_start_tv.getText().toString()));
            end.setTime(start.getTime()+(60*60*1000));
        }

        if (!add_end_tv.getText().toString().equals("")) {
            end.setTime(TimeParse.getDateInMillisecond(add_end_tv.getText().toString()));
        }

        SimpleDateFormat displayFormat = new SimpleDateFormat("EEEE dd MMM");
        SimpleDateFormat displayFormatDatePicker = new SimpleDateFormat("dd MMM yyyy");
        new SingleDateAndTimePickerDialog.Builder(getActivity())
                .displayListener(new SingleDateAndTimePickerDialog.DisplayListener() {
                    @Override
                    public void onDisplayed(SingleDateAndTimePicker picker) {
                    }

                    @Override
                    public void onClosed(SingleDateAndTimePicker picker) {

                    }
                })
                .setDayFormatter(displayFormat)
                .defaultDate(which == 1 ? start: end)
                .title(getString(which == 1 ?R.string.start: R.string.end))
                .listener(new SingleDateAndTimePickerDialog.Listener() {
                    @Override
                    public void onDateSelected(Date date) {
                        // Any value of which other than 1 edits the end. The chosen time updates
                        // both the shown text and the server string of the same field, keeping
                        // them in step.
                        if (which == 1) {
                            add_start_tv.setText(TimeParse.getDateFull(date.getTime()));
                            startTimeServer = TimeParse.getDateByFormatStatic(date.getTime(), dateFormatServer);
                        }
                        else {
                            add_end_tv.setText(TimeParse.getDateFull(date.getTime()));
                            endTimeServer = TimeParse.getDateByFormatStatic(date.getTime(), dateFormatServer);
                        }
                    }
                }).display();
    }

    private void clearAddScreen() {
        add_name_ed.setText("");
        add_cell_ed.setText("");
        add_start_tv.setText("");
        add_end_tv.setText("");
        initTime();
    }

    private void save() {
        App.keyboardDown(getActivity());
        String name=add_name_ed.getText().toString();
        String cellular=add_cell_ed.getText().toString();
        String startTime = add_start_tv.getText().toString();
        String endTime = add_end_tv.getText().toString();
        // The panel is hidden before validation, so a failed check shows its alert with the panel
        // already closed.
        add_screen_rel.setVisibility(View.GONE);

        // Cell numbers shorter than 9 characters are rejected, e.g. 8 digits; the name is not
        // checked.
        if (cellular.length() < 9) {
            App.alertUserWithTitleAndMessage(getActivity(), getString(R.string.data_wrong), getString(R.string.missing_cell));
            return;
        }

        if (startTime.length() == 0) {
            App.alertUserWithTitleAndMessage(getActivity(), getString(R.string.data_wrong), getString(R.string.missing_start_date));
            return;
        }

        if (endTime.length() == 0) {
            App.alertUserWithTitleAndMessage(getActivity(), getString(R.string.data_wrong), getString(R.string.missing_end_date));
            return;
        }
        // Progress is shown only after all checks pass, so an early return leaves no overlay.
        ShowProgress();
        // The name and both server times are URL-encoded; the cell number is inserted as typed.
        String url = NetworkService.URL_SERVER + "addguest" +
                "&creatorCellular=" + LocalData.GetCellolar() +
                "&guestCellular=" + cellular +
                "&buildingid=" + LocalData.GetBuildingNumber() +
                "&name=" + App.encodeUrl(name) +
                "&authfrom=" + App.encodeUrl(startTimeServer) +
                "&authto=" + App.encodeUrl(endTimeServer);

        // The local entry stores the display texts, not the server strings, and gets its code only
        // from the response.
        DoorGuest doorGuestEntery = new DoorGuest();
        doorGuestEntery.setCell(cellular);
        doorGuestEntery.setEndDate(endTime);
        doorGuestEntery.setStartDate(startTime);
        doorGuestEntery.setName(name);

        Log.d("codeTest", "addguest url: " + url);
        Network network = new Network();

        network.Request(null, url, new RequestJsonListiner() {
            @Override
            public void OnResponse(String response, boolean isError, String info) {
                Log.d("codeTest", "addguest isError: " +isError+" OnResponse: "+ response);
                Log.d("codeTest", "addguest OnResponse to--> codeRecived ");
                // On a network error the overlay is hidden and a toast is shown; nothing is added.
                if (isError) {
                    HideProgress();
                    Toast.makeText(getActivity(), "תקלה בהתחברות לשרת", Toast.LENGTH_SHORT).show();
                    return;
                }
                // If neither parse finds "code", codeRecived stays "" and nothing is added.
                String codeRecived = "";
                try {
                    String str = new JSONObject(response).getString("code");
                    codeRecived = str;
                    doorGuestEntery.setCode(str);
                } catch (JSONException e) {
                    // Retry on the last JSON object in the response
                    try {
                        // Parses from the last "{" onward, so text before the final JSON object is
                        // skipped. With no "{" the whole reply is parsed and fails as JSON.
                        String str = new JSONObject(response.substring(Math.max(0, response.lastIndexOf("{")))).getString("code");
                        codeRecived = str;
                        doorGuestEntery.setCode(str);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                Log.d("codeTest", "addguest OnResponse to--> codeRecived: " +codeRecived);
                if (codeRecived.equals("")) {
                    HideProgress();
                    Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The entry is appended to the list the adapter shows; setEnteriesList then
                // refreshes it and hides the overlay.
                doorCodes.add(doorGuestEntery);
                lvCodes.smoothScrollToPosition(doorCodes.size());
                setEnteriesList();

                String buildingName = LocalData.GetBuildingName();
                String address = LocalData.GetBuildingAddress();
                // Entrances are told of the change before the code text is sent to the guest.
                sentdUpdateIn();
                codeRecived(codeRecived,name,cellular,startTime,endTime,buildingName,address,getActivity());

            }
        });
    }

    public void sentdUpdateIn() {
        Log.d("codeTestCallId", "SentdUpdateIn  ");
        // Each stored entrance gets "start" with "6". Its real id is parsed as an int, so a
        // non-numeric id throws NumberFormatException and stops the loop.
        ArrayList<Entrance> allEnterys = DBEntrance.GetAll();
        for (int i = 0; i < allEnterys.size(); i++){
           VideoChatManager chatManager =   App.getVideoChatManger();
           chatManager.SendMessage(Integer.parseInt(allEnterys.get(i).getQBIdReal()),"start", "6");
        }
    }

    public static void codeRecived(String code, String name, String cellular, String startTime, String endTime, String buildingName, String buildingAddress,Context context){

        // Cuts each time at its last colon, dropping the seconds: a text ending 14:30:00 ends
        // 14:30. A text with no colon makes substring(0, -1) throw.
        String timeStart = startTime.substring(0,startTime.lastIndexOf(":"));
        String timeEnd = endTime.substring(0,endTime.lastIndexOf(":"));

        // The text is built from app resource strings through App.GetContext(); the passed context
        // is used only for sending.
        String msg=  App.GetContext().getString(R.string.hi)+" "+name+".\n"+
                App.GetContext().getString(R.string.sms_code_for_building)+" "+buildingName+
                " ("+buildingAddress+")" +
                " "+App.GetContext().getString(R.string.is)+": " +code+".\n"+
                App.GetContext().getString(R.string.code_is_valid_between)+
                " "+timeStart+
                " "+App.GetContext().getString(R.string.to_)+
                " "+timeEnd;
        App.sendMessage(cellular, msg, context);
    }

    /**
     * A fresh dialog is created on each call, after the earlier one is dismissed, so overlapping
     * requests leave no overlay open.
     */
    void ShowProgress() {
        Log.e("DEV_QB", "ReportEntryFragment ShowProgress");
        HideProgress();
        // Theme_Panel with cancelable turned off means back cannot close the overlay; only
        // HideProgress does.
        mOverlayDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
        mOverlayDialog.setContentView(R.layout.progressbar_layout);
        mOverlayDialog.setCancelable(false);
        mOverlayDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnTop = true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        isOnTop = false;
    }

    public void start() {
        ShowProgress();
        String date = "2021-03-28 12:00:00";
        // Asks for the guests of this user's cellular and building; the date parameter is fixed in
        // code.
        String url = NetworkService.URL_SERVER + "getlistguests"+
                "&cellular="+ LocalData.GetCellolar()+
                "&buildingid="+ LocalData.GetBuildingNumber() +
                "&date="+App.encodeUrl(date);
        Log.d("codeTest", "getlistguests  url: "+url);
        Network network = new Network();
        network.Request(null, url, new RequestJsonListiner() {
            @Override
            public void OnResponse(String response, boolean isError, String info) {
                Log.d("codeTest", "getlistguests  OnResponse: "+response);
                // On success setEnteriesList hides the overlay; on error it is hidden here.
                if (!isError) {
                    // The list is refilled in place: the adapter refers to it.
                    doorCodes.clear();
                    doorCodes.addAll(JsonConverter.getDoorGuestEntery(response));
                    Log.d("codeTest", "getlistguests ");

                    setEnteriesList();
                }else {
                    HideProgress();
                    Toast.makeText(getActivity(), "תקלה בהתחברות לשרת", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void deleteGuest(int ix) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Confirmation comes before deletion: only Yes calls deleteGuestDo, and No just closes the
        // dialog.
        builder.setMessage(getResources().getString(R.string.delete_appatrment_message))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteGuestDo(ix);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void deleteGuestDo(final int ix) {
        App.keyboardDown(getActivity());
        ShowProgress();
        // The request carries only the guest's ix.
        String url = NetworkService.URL_SERVER + "delguest&ix="+ix;
        Log.d("codeTest", "deleteGuest url: "+url);
        Network network = new Network();
        network.Request(null, url, new RequestJsonListiner() {
            @Override
            public void OnResponse(String response, boolean isError, String info) {
                Log.d("codeTest", "deleteGuest OnResponse: "+response);
                if (!isError) {
                    Log.d("codeTest", "deleteGuest");
                    // On success each local entry with that ix is removed and the entrances are
                    // notified. On error the overlay is hidden without a message and the list
                    // stays unchanged.
                    for (int i = 0; i < doorCodes.size(); i++) {
                        if (doorCodes.get(i).getIx()==ix) {
                            doorCodes.remove(i);
                        }
                    }
                    sentdUpdateIn();
                    setEnteriesList();
                }else {
                    HideProgress();
                }
            }
        });
    }

    public void refresh(int guestIxTemp) {
        // Stores the guest to highlight and reloads; the highlight is applied when the new list
        // arrives.
        guestIx = guestIxTemp;
        start();
    }

    private void setEnteriesList() {
        int usePos = 0;
        // Only the first entry whose ix matches is marked selected and open; e.g. guestIx 57 found
        // at index 3 gives usePos 3.
        if (guestIx != 0) {
            for (int i = 0; i < doorCodes.size(); i++) {
                if (doorCodes.get(i).getIx() == guestIx) {
                    doorCodes.get(i).setSelected(true);
                    doorCodes.get(i).setIstOpen(true);
                    usePos = i;
                    break;
                }
            }
            guestIx = 0;
        }
        // The adapter is created once around doorCodes, and later calls only notify it, which is
        // why doorCodes is changed in place.
        if (doorGuestCodeAdapter == null){
            doorGuestCodeAdapter = new DoorGuestCodeAdapter(getActivity(), doorCodes, imageView);
            lvCodes.setAdapter(doorGuestCodeAdapter);
            doorGuestCodeAdapter.setDeleteCallBack(new DeleteCallBack() {
                @Override
                public void onDeletePressed(int ix, int index) {
                    // ix is the guest's id as passed by the adapter; the list index it also passes
                    // is not used.
                    deleteGuest(ix);
                }
            });
        }
        else{
            doorGuestCodeAdapter.notifyDataSetChanged();
        }
        // Position 0 is not scrolled to, since usePos 0 also stands for no match.
        if (usePos != 0){
            lvCodes.smoothScrollToPosition(usePos);
        }
        HideProgress();
    }

    public void HideProgress() {
        // Null before the first ShowProgress; afterwards the field keeps the dismissed dialog.
        if (mOverlayDialog != null) {
            mOverlayDialog.dismiss();
        }
    }

    public static boolean canGoBack() {
        // Closes one overlay per call, the add panel first and then imageView, returning false; it
        // returns true only when neither is visible.
        if (add_screen_rel.getVisibility() == View.VISIBLE) {
            add_screen_rel.setVisibility(View.GONE);
            return false;
        }
        else if (imageView.getVisibility() == View.VISIBLE) {
            imageView.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    @Override
    public Fragment GetFragment() {
        return this;
    }

    @Override
    public int GetIndexack() {
        return 13;
    }

    @Override
    public int GetTag() {
        return 14;
    }
}
