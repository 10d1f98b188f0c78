/*
 * Runs the intercom client's main screen: it builds the side-drawer menu and the do-not-disturb
 * and push-to-talk toggles, asks for permissions, overlay rights and battery-optimization
 * exemption, and logs in to the video chat service through a VideoChatManager shared via App.
 * Launch intents, later intents and intents replayed from LocalData in onResume all go through
 * onNewIntent. onNewIntent shows a progress overlay, runs initQB and then opens either the call
 * page or the main path. Broadcasts registered in onStart drive calls, chats, door and gate
 * openings and the overlay, mostly by sending coded messages through videoChatManger and switching
 * pages through viewManger. A home press, a final back press or five minutes of screen-off lead to
 * killApp, which ends the process only when the App state recorded at onStop was UNKNOWN.
 */
package com.seldelio.intercomclient;

import Adapters.MenuAdapter;

import SymeVex.MenuItem;

import DataBases.DBEntrance;

import Enums.EnumAppState;

import Fragments.ChatFragment;
import Fragments.GuestsDoorCodesFragment;
import Fragments.MainFragment;
import Fragments.MonitorFragment;
import Fragments.ReportDoorEntryFragment;
import Fragments.ReportEntryFragment;
import Fragments.SettingFragment;
import Fragments.VideoChatFragment;

import Interfaces.CallBack_;
import Interfaces.SelctedCallBack;

import Models.Entrance;

import Net.ApiNetwork;

import DormeVel.VideoChatManager;

import Utils.MyNotificationManager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.quickblox.users.model.QBUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends FragmentActivity {
    /**
     * Request code given to startActivityForResult when askToOverlay opens the system
     * overlay-permission screen.
     */
    private static final int INTENT_MANAGE_OVERLAY_PERMISSION = 3;
    ToggleButton btnPTT;
    ListView listMenu;
    /**
     * Id of the calling user; -1 means none. The login success path in onNewIntent sets it from
     * the user_id_sender extra, onCreate checks it right after calling onNewIntent, and
     * receiverLogin sends message code 3 to it only when it is not -1.
     */
    protected int user_id_sender = -1;
    /**
     * Shared VideoChatManager, taken from or stored into App by initQB and
     * errorQuickbbloxLoginReceiver; onDestroy calls OnDestroy on it and then sets it to null.
     */
    VideoChatManager videoChatManger;
    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerListener;
    /**
     * True from the moment the drawer is opened, by the button or the drawer listener, until a
     * menu row is picked; while true, the touch listener in CreateMenuAdapter forwards drawer
     * touches to listMenu.
     */
    Boolean isDrawerOpen = false;
    FragmentManager fragmentManager = null;
    FragmentTransaction fragmentTransaction = null;
    /**
     * Holds the SetFragment case number of the last menu row picked, that is the row index plus
     * one.
     */
    int currenFragmentPosition = 0;

    /**
     * Static flag that is true between onResume and onPause of any instance.
     */
    public static boolean isOnTop = false;
    /**
     * App's view manager, fetched in onCreate after App.setViewManager; every page switch in this
     * class goes through it.
     */
    ViewManager viewManger;

    TextView txtUser;
    /**
     * Copy of App.GetState() taken in onStop just before App's state is reset to UNKNOWN. killApp
     * compares this copy, not the live state; it starts as UNKNOWN and only onStop changes it.
     */
    EnumAppState appState = EnumAppState.UNKNOWN;
    Boolean isAskLogOut = false;
    HomeWatcher mHomeWatcher;

    /**
     * Progress overlay, non-null only while ShowProgress's dialog is up. The null check in
     * ShowProgress keeps repeated calls from stacking dialogs, and HideProgress sets it back to
     * null.
     */
    Dialog mOverlayDialog;
    /**
     * Set to the instance in onCreate, so a later-created instance replaces an earlier one here.
     */
    public static MainActivity mainActivity;

    BroadcastReceiver treceiverLogin;
    BroadcastReceiver treceiverStartCall;
    BroadcastReceiver treceiverStartChat;
    long userInteractionTimeStamp = System.currentTimeMillis();

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before any other setup, so an uncaught exception on any thread without its own
        // handler during the rest of onCreate already reaches this ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        Log.d("zionError", "MainActivity onCreate GetQBId:"  +  LocalData.GetQBId());
        mainActivity = this;
        Log.d("zionError", "intercom tokenTest: "+  FirebaseInstanceId.getInstance().getToken());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        App.setViewManager();

        setContentView(R.layout.activity_main);

        TextView txtuser = (TextView) findViewById(R.id.txtuser);

        setOnUserInteractionMine();
        // These window flags let the activity appear over the lock screen, dismiss a non-secure
        // keyguard and switch the screen on when it is launched, for example by an incoming call
        // intent.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );

        // An exception in any of the prompts started here is caught inside askToWhiteList and does
        // not stop onCreate.
        askToWhiteList();
        txtuser.setText(LocalData.GetName() + " " + LocalData.GetLastName());

        // The platform android.app FragmentManager is kept because viewManger is given it in
        // SetArgument below.
        fragmentManager = getFragmentManager();
        final ToggleButton btnDnd = ((ToggleButton) findViewById(R.id.btnDnd));
        int dnd = LocalData.getDnd();

        // The stored DND value is an int, and only 1 checks the button. A click hands 1 or 0, plus
        // the button itself, to SettingFragment.setDnd.
        btnDnd.setChecked(dnd == 1);
        btnDnd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isDnd = btnDnd.isChecked();
                SettingFragment.setDnd(isDnd ? 1 : 0, btnDnd);
            }
        });
        btnPTT = ((ToggleButton) findViewById(R.id.btnPTT));

        // The PTT button shows the inverse of the stored flag: checked means PTT off. For example,
        // a stored true leaves it unchecked, and a click then checks it and stores false. Menu row
        // 0 keeps the same inversion when it flips the flag.
        btnPTT.setChecked(!LocalData.getPTT());
        btnPTT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isPTT = btnPTT.isChecked();
                LocalData.setPTT(!isPTT);

            }
        });
        listMenu = (ListView) findViewById(R.id.listMenu);
        ArrayList<Entrance> entrace = DBEntrance.GetAllEntrances();
        for (int i = 0; i < entrace.size(); i++) {
            int androidOS = entrace.get(i).androidOS;
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        // Only onDrawerOpened acts: it records the open state and locks the drawer open so the
        // user cannot swipe it shut. The closeDrawer calls in CreateMenuAdapter close it, and
        // onDrawerClosed leaves isDrawerOpen unchanged.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // called while the drawer moves
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // called once the drawer is open
                isDrawerOpen = true;
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            }

            public void onDrawerClosed(View view) {
                // called once the drawer is closed
            }

            public void onDrawerStateChanged(int status) {
            }

        });

        Button btnDrawer = ((Button) findViewById(R.id.btnDrawer));
        btnDrawer.setOnClickListener(new View.OnClickListener() {
            // Sets the flag and lock straight away rather than waiting for onDrawerOpened, which
            // fires only after the opening animation, so touch forwarding starts at once.
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);

                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                isDrawerOpen = true;

            }
        });

        // Must follow the findViewById calls for listMenu and drawerLayout, because it attaches
        // listeners to both.
        CreateMenuAdapter();
        // viewManger has to be set up before onNewIntent below, since initQB reads and writes
        // viewManger.chatFragment.
        this.viewManger = App.getViewManager();
        this.viewManger.SetArgument(fragmentManager, R.id.mainContent);
        Log.e("yb", "onCreate");

        // A cold launch is pushed through onNewIntent by hand, so its extras get the same handling
        // as a later intent, including the progress overlay and login.
        onNewIntent(this.getIntent());
        // user_id_sender is only set in the login success callback; if that has not run with an
        // incoming call by now, the main page is forced.
        if(user_id_sender==-1){
            viewManger.GoToMainPageForce();
        }

        // Registered here and unregistered in onDestroy rather than tied to onStart and onStop, so
        // the five-minute screen-off timer is armed even while the activity is stopped.
        registerReceiver(receiverScreenOff, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        askCameraPremission();


    }


    /**
     * Hides both top title bars together; showTop restores both.
     */
    public void hideTop(){
        findViewById(R.id.top_main_title_rel).setVisibility(View.GONE);
        findViewById(R.id.top_main_title_rel2).setVisibility(View.GONE);
    }
    public void showTop(){
        findViewById(R.id.top_main_title_rel).setVisibility(View.VISIBLE);
        findViewById(R.id.top_main_title_rel2).setVisibility(View.VISIBLE);

    }

    /**
     * Requests only those of wake lock, record audio, camera and modify audio settings that are
     * not yet granted, in that order, and sends no request when none is missing.
     */
    private void askCameraPremission() {
        List<String> permissions = new ArrayList<String>();
        int permissionCAMERA = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        int permissionRECORD_AUDIO = ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO);
        int permissionMODIFY_AUDIO_SETTINGS = ContextCompat.checkSelfPermission(this,
                Manifest.permission.MODIFY_AUDIO_SETTINGS);

        int permissionWAKE_LOCK = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WAKE_LOCK);
        int permissionREQUEST_COMPANION_RUN_IN_BACKGROUND = ContextCompat.checkSelfPermission(this,
                Manifest.permission.REQUEST_COMPANION_RUN_IN_BACKGROUND);

        Log.e("Premission", "askCameraPremission permissionCAMERA: " + (permissionCAMERA == PackageManager.PERMISSION_GRANTED)+"  permissionRECORD_AUDIO: " + (permissionRECORD_AUDIO == PackageManager.PERMISSION_GRANTED));

        if (permissionWAKE_LOCK != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WAKE_LOCK);
        }

        if (permissionRECORD_AUDIO != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }

        if (permissionCAMERA != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }

        if (permissionMODIFY_AUDIO_SETTINGS != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        }


        if (!permissions.isEmpty()) {
            // Request code 1 is the only one onRequestPermissionsResult handles.
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 1);

        }
    }
    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results for any other request code are ignored.
        switch (requestCode) {
            case 1:
                boolean allGranted = true;
                for (int i = 0; i < permissions.length; i++) {
                    // A single denial makes allGranted false and the user is asked again, unless
                    // the permission was refused for good (no rationale is shown any more).
                    allGranted = allGranted && (grantResults[i] == PackageManager.PERMISSION_GRANTED
                            || !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]));
                }
                // The dialog's button calls askCameraPremission again, which asks only for what is
                // still missing, so the cycle repeats. Example: camera denied while a rationale
                // may still be shown makes allGranted false and re-requests camera alone. An empty
                // result, as for an interrupted request, leaves allGranted true and shows nothing.
                if (!allGranted) {
                    App.alertUserWithTitleAndMessage(this, getString(R.string.premmision_needed), getString(R.string.premmision_needed_must), new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialogInterface, int i) {
                           askCameraPremission();
                       }
                   });

                }
        }
    }

    /**
     * Adds only the keyguard-dismiss flag, without the show-when-locked and screen-on flags set in
     * onCreate.
     */
    private void hideLockScreen(){
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );
    }


    /**
     * Runs the overlay prompt and the auto-start helper on every API level, then stops below API
     * 23, where isIgnoringBatteryOptimizations does not exist. On newer systems it opens the
     * system request for battery-optimization exemption only while the package is not yet exempt.
     * Any exception is printed and swallowed.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void askToWhiteList() {
        try {
            Log.e("internerError", "MainActivity askToWhiteList");
            askToOverlay();
            AutoStartHelper.getInstance().getAutoStartPermission(this);
            if (Build.VERSION.SDK_INT < 23) {
                return;
            }
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void askToOverlay(){
        // Acts only on API 29 and up while overlay permission is missing. The dialog is shown only
        // while the stored restrict flag is false, and the flag is set true on every pass through
        // this branch, so the prompt appears at most once unless something clears the flag.
        if (Build.VERSION.SDK_INT >= 29 && !Settings.canDrawOverlays(this)) {
            //Ask the user to grant permissions
            if(LocalData.getRestrictBackgroundOverlay() == false) {
                App.alertUserWithTitleAndMessage(this, getString(R.string.action_nedded), getString(R.string.background_enabel_overlay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Permission is checked again at click time because the user may have
                        // granted it since the dialog opened; only if it is still missing are the
                        // settings screen and the ten-second return alarm started.
                        if (!Settings.canDrawOverlays(MainActivity.this)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, INTENT_MANAGE_OVERLAY_PERMISSION);
                            returnHereInTime(10);
                        }
                    }
                });
            }
            LocalData.setRestrictBackgroundOverlay(true);
        }
    }

    /**
     * Schedules this activity to be brought back after sec seconds; for example, sec 10 fires at
     * now plus 10000 ms. REORDER_TO_FRONT moves an existing instance forward instead of stacking a
     * new one. An RTC alarm does not wake the device. Request code 0 with the same intent yields
     * the same PendingIntent, so a newer call replaces an older pending alarm.
     */
    private void returnHereInTime(int sec) {
        Log.d("YOSI_QB", "internetTest crashTest  restart " + "startActivity to--> TechActivity sender: " + MainActivity.this.getClass().getSimpleName());
        Intent intent = new Intent(this, com.seldelio.intercomclient.MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + (sec * 1000), pendingIntent);
    }

    /**
     * The dialog cannot be cancelled, so its only exit is Try again. Try again dismisses it and
     * calls Login() again on videoChatManger, which must already be set, as
     * errorQuickbbloxLoginReceiver ensures before calling this.
     */
    public void showNoInterntDialog(String message) {
        Log.d("internerError", "MainActivity showNoInterntDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("Try again",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                videoChatManger.Login();
                                dialog.dismiss();
                            }
                        }
                );
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }
    @SuppressLint("NewApi")
    private BroadcastReceiver errorQuickbbloxLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HideProgress();
                    videoChatManger = App.getVideoChatManger();
                    if(videoChatManger==null) {
                        videoChatManger = new VideoChatManager();
                    }
                    ChatFragment chatFragment = null;
                    if (viewManger.chatFragment != null) {
                        chatFragment = viewManger.chatFragment;
                    } else {
                        chatFragment = new ChatFragment();
                    }
                    viewManger.chatFragment = chatFragment;
                    chatFragment.setChatManager(videoChatManger);
                    App.setVideoChatManger(videoChatManger);
                    if (App.getConnectionState() == 2) {
                        Log.d("internerError","MainActivity errorQuickbbloxLoginReceiver onReceive 1 No internet connection" );
                        MainActivity.this.showNoInterntDialog("No internet connection");
                    } else {
                        videoChatManger.Login();
                        Log.e("internerError","MainActivity errorQuickbbloxLoginReceiver onReceive 2 Error connect to server" );
                    }
                }
            });
        }
    };
    @Override
    protected void onStart() {

        // A fresh HomeWatcher is created on each start and stopHomeWatch in onStop stops it, so
        // the two calls must stay paired.
        startHomeWatch();


        Log.d("zionError", "MainActivity onStart ");
        // Receivers registered here are matched by the unregisterReceiver calls in onStop, except
        // receiverHideSpinner, whose unregister call is in onDestroy.
        registerAppReceiver(errorQuickbbloxLoginReceiver, new IntentFilter("ACTION_ERROR_LOGIN_QUICK_BLOX"));
        registerAppReceiver(receiverHideSpinner,new IntentFilter("ACTION_HIDE_SPPINER"));
        registerAppReceiver(receiverShowSpinner,new IntentFilter("ACTION_SHOW_SPPINER"));
        registerAppReceiver(receiverStartCall,new IntentFilter("ACTION_START_CALL"));
        registerAppReceiver(receiverStartChat,new IntentFilter("ACTION_START_CHAT"));
        registerAppReceiver(receiverLogin,new IntentFilter("ACTION_LOGIN_SUCCESS"));
        registerAppReceiver(receiverLineBusy,new IntentFilter("ACTION_NOTIFY_LINE_BUSY"));
        registerAppReceiver(receiverOpenDoor,new IntentFilter("ACTION_OPEN_DOOR"));
        registerAppReceiver(receiverOpenDoor2,new IntentFilter("ACTION_OPEN_DOOR_2"));
        registerAppReceiver(receiverEndCall,new IntentFilter("ACTION_END_CALL"));
        registerAppReceiver(receiverOpenDoorRespnse,new IntentFilter("ACTION_DOOR_OPEN_RESPONSE"));
        registerAppReceiver(receiverOpenDoorRespnse2,new IntentFilter("ACTION_DOOR_OPEN_RESPONSE_2"));
        registerAppReceiver(receiverGCMTest,new IntentFilter("ACTION_GCM_RECIEVE"));

        super.onStart();
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED keeps these receivers from getting broadcasts sent by other apps;
        // recent Android versions require this flag or its exported counterpart for
        // context-registered receivers.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Read in onNewIntent's non-call login path: the checkUpdatesInStore class is only
     * instantiated while this flag is false, and the flag is set to true right after, whether or
     * not the check ran.
     */
    boolean checkUpdatesInStore = true;

    @Override
    protected void onDestroy() {
        Log.d("zionError", "MainActivity onDestroy ");
        Log.d("dd", "MainActivity HomeAction onDestroy ");

        // Same condition as the call-intent replay in onResume: API 29 and up, or a device that
        // App reports as Xiaomi.
        if (Build.VERSION.SDK_INT >= 29 || App.isXiaomi()) {
            MyNotificationManager.removeAllNotifications(this);
        }

        unregisterReceiver(receiverHideSpinner);
        unregisterReceiver(receiverScreenOff);
        // Replaces the stored intent with an empty one, so getIntent no longer returns the launch
        // extras.
        setIntent(new Intent());
        Log.e("yb", "onDestroy");
        // videoChatManger is set by now because onCreate's onNewIntent call reaches initQB through
        // runOnUiThread, which runs at once on the UI thread.
        videoChatManger.OnDestroy();
        videoChatManger = null;
        super.onDestroy();
    }

    /**
     * Case numbers 2 to 7 match menu rows 1 to 6, and any other index does nothing. Each case
     * builds a new fragment instance for viewManger.Replace. Case 5 checks LocalData first and
     * shows an alert instead when guests are not allowed.
     */
    protected void SetFragment(int index) {

        switch (index) {
            case 2:
                //Main
                viewManger.Replace(new MainFragment());
                break;
            case 3:
                //Monitors
                viewManger.Replace(new MonitorFragment());
                break;
            case 4:
                //Setting
                viewManger.Replace(new SettingFragment());
                break;
            case 5:
                if (!LocalData.isGusetsAllowed()) {
                    App.alertUserWithTitleAndMessage(MainActivity.this, "", getString(R.string.gusets_not_allowed));
                } else {
                    viewManger.Replace(new GuestsDoorCodesFragment());

                }
                break;
            case 6:
                viewManger.Replace(new ReportDoorEntryFragment());
                break;
            case 7:
                viewManger.Replace(new ReportEntryFragment());
                break;
        }

    }

    /**
     * Run once from onCreate and again after each PTT toggle, so it rebuilds the whole list with a
     * fresh adapter. The set...Listener calls replace the earlier listeners rather than adding
     * more.
     */
    void CreateMenuAdapter() {
        listMenu.bringToFront();
        MainActivity.this.findViewById(R.id.top_btns_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
        drawerLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                float density=getResources().getDisplayMetrics().density;
                Log.d("dd", "CreateMenuAdapter onTouch density: "+ density);
                if(isDrawerOpen){

                    // shift the touch up by the menu's offset before handing it to the list
                    float realX = event.getX();
                    float realY = event.getY();
                    // Example: at density 2.0, a touch at y 500 px becomes y 200 px for the list,
                    // and x is unchanged. When the drawer is not open, returning false leaves the
                    // touch to normal handling.
                    realY -=(150*density);

                    MotionEvent newEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), realX, realY, event.getMetaState());
                    return listMenu.dispatchTouchEvent(newEvent);
                }else{
                    return false;
                }

            }
        });

        listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int index, long arg3) {
                Log.d("dd", "CreateMenuAdapter onItemClick " + index);
                // Row 0 flips the stored PTT flag, mirrors it inverted onto btnPTT, and rebuilds
                // the menu so the row reads PTT - On or Off. The drawer then stays open for one
                // second before the delayed close.
                if (index == 0) {
                    Log.d("dd", "CreateMenuAdapter setPTT onItemClick " + LocalData.getPTT());
                    //Push to talk
                    LocalData.setPTT(!LocalData.getPTT());
                    btnPTT.setChecked(!LocalData.getPTT());
                    CreateMenuAdapter();

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            drawerLayout.closeDrawer(Gravity.LEFT);
                            isDrawerOpen = false;
                        }
                    }, 1000);


                } else {
                    // Menu rows map to SetFragment cases by index + 1: row 1 (main) is case 2, row
                    // 5 (report entry) is case 6, row 6 (call log) case 7. Row 0 is the PTT toggle
                    // and never reaches SetFragment, so reordering the items built below must keep
                    // this mapping in step.
                    SetFragment(index + 1);
                    currenFragmentPosition = index + 1;
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    isDrawerOpen = false;

                }
            }
        });

        ArrayList<MenuItem> items = new ArrayList<MenuItem>();
        MenuItem item = null;

        // The title follows the stored flag at build time: true gives PTT - On, false gives PTT -
        // Off.
        String title = "PTT - Off";

        if (LocalData.getPTT())
            title = "PTT - On";

        // Row order here is 0 PTT, 1 main, 2 monitors, 3 settings, 4 guest codes, 5 report entry,
        // 6 call log, and the SetFragment cases rely on it.
        item = new MenuItem();
        item.Title = title;
        item.Icon = getResources().getDrawable(R.drawable.speaker);
        items.add(item);

        item = new MenuItem();
        item.Title = getResources().getString(R.string.main);
        item.Icon = getResources().getDrawable(R.drawable.ic_main);
        items.add(item);
        item = new MenuItem();
        item.Title = getResources().getString(R.string.monitors);
        item.Icon = getResources().getDrawable(R.drawable.ic_monitor);
        items.add(item);
        item = new MenuItem();
        item.Title = getResources().getString(R.string.settinsg);
        item.Icon = getResources().getDrawable(R.drawable.ic_settings);
        items.add(item);
        item = new MenuItem();
        item.Title = getResources().getString(R.string.guest_temp_codes);
        item.Icon = getResources().getDrawable(R.drawable.ic_profile);
        items.add(item);

        item = new MenuItem();
        item.Title = getResources().getString(R.string.report_entry);
        item.Icon = getResources().getDrawable(R.drawable.ic_report);
        items.add(item);

        item = new MenuItem();
        item.Title = getResources().getString(R.string.call_log);
        item.Icon = getResources().getDrawable(R.drawable.ic_report);
        items.add(item);

        MenuAdapter adapterMenu = new MenuAdapter(MainActivity.this, items);

        adapterMenu.setSelctedCallBack(new SelctedCallBack() {
            public void onSuccess(int entranceId) {
            }
        });
        listMenu.setAdapter(adapterMenu);


    }

    /**
     * This override and the next three only log and return the superclass result.
     */
    @Override
    public boolean onMenuOpened(int id, Menu menu) {
        Log.d("dd", "CreateMenuAdapter onMenuOpened ");

        return super.onMenuOpened(id, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d("dd", "CreateMenuAdapter onCreateOptionsMenu ");
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onMenuItemSelected(int featureId, android.view.MenuItem item) {
        Log.d("dd", "CreateMenuAdapter onMenuItemSelected ");
        return super.onMenuItemSelected(featureId, item);
    }

    public boolean onContextItemSelected(android.view.MenuItem item) {
        Log.d("dd", "CreateMenuAdapter onContextItemSelected ");
        return super.onContextItemSelected(item);

    }

    @Override
    protected void onPause() {
        Log.d("zionError", "MainActivity onPause ");
        isOnTop = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Any active call session is hung up, with a null argument, when the activity stops and
        // before its receivers are removed.
        if (App.getClientSessionCallBack().CurrentSession != null && App.getClientSessionCallBack().CurrentSession.isActive()) {
            App.getClientSessionCallBack().CurrentSession.hangUp(null);
        }
        stopHomeWatch();
        Log.d("zionError", "MainActivity onStop ");
        unregisterReceiver(receiverShowSpinner);
        unregisterReceiver(errorQuickbbloxLoginReceiver);
        unregisterReceiver(receiverStartCall);
        unregisterReceiver(receiverStartChat);
        unregisterReceiver(receiverLogin);
        unregisterReceiver(receiverLineBusy);
        unregisterReceiver(receiverEndCall);
        unregisterReceiver(receiverOpenDoor);
        unregisterReceiver(receiverOpenDoor2);
        unregisterReceiver(receiverOpenDoorRespnse);
        unregisterReceiver(receiverOpenDoorRespnse2);
        unregisterReceiver(receiverGCMTest);

        Log.e("yb", "MainActivity onStop()");
        // The state is copied before being reset, so killApp later sees what App held at stop
        // time. Example: if it was anything but UNKNOWN, a home press or the screen-off timer
        // leaves the process running.
        appState = App.GetState();
        App.SetState(EnumAppState.UNKNOWN,"MainActivity onStop()");
        viewManger.Reset();


        super.onStop();
    }

    /**
     * Shows a toast for each ACTION_GCM_RECIEVE broadcast while the activity is started.
     */
    BroadcastReceiver receiverGCMTest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(MainActivity.this, "Google message received", Toast.LENGTH_LONG).show();
        }
    };
    BroadcastReceiver receiverScreenOff = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("yb","ACTION_SCREEN_OFF");
            if (handlerScreenOffKill != null)
                handlerScreenOffKill.removeCallbacks(runnablehandlerScreenOffKill);
            // onReceive runs on the main thread, so this Handler and the kill it posts use the
            // main looper.
            handlerScreenOffKill =new Handler();
            runnablehandlerScreenOffKill = new Runnable() {
                @Override
                public void run() {
                    Log.d("dd", "HomeAction postDelayed onHomePressed to-->killApp");
                    MainActivity.this.killApp();
                }
            };
            // The app is killed five minutes (1000*60*5 ms) after the screen turns off, unless
            // onResume removes this runnable first. A new screen-off removes the earlier runnable
            // before storing its own, so only the latest is pending.
            handlerScreenOffKill.postDelayed(runnablehandlerScreenOffKill,1000*60*5);

        }
    };
    /**
     * Shared by receiverScreenOff, onResume and killApp; the runnable stays null until the first
     * screen-off.
     */
    Handler handlerScreenOffKill;
    Runnable runnablehandlerScreenOffKill;

    /**
     * Shows the overlay on each ACTION_SHOW_SPPINER broadcast; repeated broadcasts reuse the one
     * dialog.
     */
    BroadcastReceiver receiverShowSpinner = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("YOSI_QB", "MainActivity receiverShowSpinner to--> ShowProgress");
                    ShowProgress();
                }
            });
        }
    };
    /**
     * Hides the overlay on ACTION_HIDE_SPPINER; when none is showing, HideProgress only clears the
     * already-null field.
     */
    BroadcastReceiver receiverHideSpinner= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("YOSI_QB", "MainActivity receiverHideSpinner to--> HideProgress");
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HideProgress();
                }
            });
        }
    };
    /**
     * On ACTION_NOTIFY_LINE_BUSY the user is sent to the main page and shown a line-busy toast.
     */
    BroadcastReceiver receiverLineBusy = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            App.getViewManager().GoToMainPage();
            Toast.makeText(MainActivity.this, "Line busy", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Starts a video call. sec defaults to 45 and is passed to StartCall, and the caller name goes
     * to the video chat fragment before the page switch. A SENDERID extra selects the call-by-id
     * form; without it, a QBUser is built from the QBID and QBPASSWORD extras. Any exception is
     * shown as a toast instead of escaping.
     */
    BroadcastReceiver receiverStartCall = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("yoob", "qbLoginTest MainActivity receiverStartCall onReceive");
            try {
                Log.d("yoob", "qbLoginTest MainActivity receiverStartCall onSuccess");
                int extra_sec = intent.getIntExtra("sec", 45);
                String name = intent.getStringExtra("name");
                viewManger.videoChatFragment.setNameCaller(name);
                viewManger.GoToVideoChatPage();
                int user_id = intent.getIntExtra("SENDERID", -1);
                Toast.makeText(MainActivity.this, "Start Call", Toast.LENGTH_SHORT).show();

                if (user_id != -1) {
                    videoChatManger.StartCall(user_id, extra_sec);
                } else {

                    String QBID = intent.getStringExtra("QBID");
                    String QBPASSWORD = intent.getStringExtra("QBPASSWORD");
                    QBUser user = new QBUser(QBID, QBPASSWORD);
                    videoChatManger.StartCall(user, extra_sec);
                }


            } catch (Exception ex) {
                Toast.makeText(MainActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Called by the system for intents delivered to this running activity, and called directly by
     * onCreate and onResume. Extras are handled first, then the overlay is shown and initQB logs
     * in, and the callback decides between the call page and the main path.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        Log.d("YOSI_QB", "MainActivity sdkTest onNewIntent to-- initQB ");
        if (intent != null && intent.getExtras() != null) {

            Bundle data = intent.getExtras();
            Log.d("YOSI_QB", "MainActivity sdkTest onNewIntent 2 ");
            if (data.containsKey("action")) {
                // Clearing the saved call intent stops onResume from replaying this intent again.
                LocalData.saveCallIntent(null);
                final int action = data.getInt("action");
                Log.d("checkUpdatesInStore", "MainActivity onNewIntent  action: " + action);
                // Action 2 opens the guest codes page half a second later on the main looper,
                // passing the whole extras bundle as its arguments. Other action values only clear
                // the saved intent here.
                if (action == 2) {
                    Log.d("checkUpdatesInStore", "MainActivity onNewIntent  action I_GCM_ACTION_GUEST_ENTERY");
                    final GuestsDoorCodesFragment guestsDoorCodesFragment = new GuestsDoorCodesFragment();
                    guestsDoorCodesFragment.setArguments(data);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            viewManger.Replace(guestsDoorCodesFragment);
                        }
                    }, 500);
                }
            }
            // A newAndroid key marks an incoming call, which makes the login callback below take
            // the call-page branch.
            if (data.containsKey("newAndroid")) {
                LocalData.setIsIncomingCall(true);
                LocalData.SetIsNeedToLoadImage();
            }
        }
        // runOnUiThread runs the block at once when already on the UI thread, as from onCreate and
        // onResume, and posts it otherwise.
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("checkUpdatesInStore", "MainActivity runOnUiThread  ");
                Log.e("yoob", "qbLoginTest MainActivity onNewIntent to-->ShowProgress");
                MainActivity.this.ShowProgress();
                MainActivity.this.initQB(new CallBack_() {
                    @Override
                    public void onSuccess(String msg) {
                        Log.d("yoob", "qbLoginTest MainActivity onNewIntent onSuccess");
                        // The incoming-call flags are cleared before the extras are read, so a
                        // later login success without a new newAndroid intent takes the other
                        // branch. Missing int extras fall back to -1 and missing strings to null.
                        if(LocalData.getIsIncomingCall()){
                            LocalData.setIsCallMade(false);
                            LocalData.setIsIncomingCall(false);
                            user_id_sender = intent.getIntExtra("user_id_sender", -1);
                            int action = intent.getIntExtra("action", -1);
                            String sender = intent.getStringExtra("sender");
                            String sender_name = intent.getStringExtra("sender_name");
                            Log.d("SendMessage", " sdkTest MainActivity onNewIntent  videoChatManger.callId: " + VideoChatManager.callId);
                            int entranceId = intent.getIntExtra("entrance_id", -1);
                            // The call fragment gets the entrance id, action, sender and sender
                            // name, and RemoteId is set so the later door-open and end-call
                            // messages go to this caller.
                            App.getViewManager().callFragment.SetEntranceId(entranceId);

                            viewManger.callFragment.action = action;
                            viewManger.callFragment.sender = sender;
                            viewManger.callFragment.sender_name = sender_name;
                            viewManger.callFragment.user_id_sender = user_id_sender;
                            videoChatManger.RemoteId = user_id_sender;
                            Log.d("testReplace", "sdkTest MainActivity onNewIntent in to-- GoToCallFragment ");
                            HideProgress();
                            viewManger.GoToCallFragment();
                        }else{

                            HideProgress();
                            Log.d("checkUpdatesInStore", "onPostExecute  to-- > checkUpdatesInStore  ");

                            if(!checkUpdatesInStore) {
                                // new checkUpdatesInStore names the class, not the boolean field
                                // of the same name.
                                new checkUpdatesInStore(MainActivity.this);
                            }
                            checkUpdatesInStore = true;
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // On failure, only the overlay is hidden; no page changes.
                        Log.e("yoob", "qbLoginTest MainActivity onNewIntent onError: " + msg);
                        HideProgress();

                    }
                });
            }
        });

        super.onNewIntent(intent);
    }



    /**
     * Only logs; onCreate calls it once during setup.
     */
    public void setOnUserInteractionMine() {
        Log.d("dd", "MainActivity setOnUserInteractionMine ");

    }
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    /**
     * Formats an epoch-millisecond time with the given pattern in the default locale and time
     * zone. Example: time 0 with pattern yyyy gives 1970 in UTC but 1969 in zones west of UTC. An
     * invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
     */
    public static String getDateByFormatStatic(long time, String format){
        SimpleDateFormat f = new SimpleDateFormat(format);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return f.format(cal.getTime());
    }

    /**
     * Gate button: reports STATUS_OPEN_GATE_BTN_PRESSED to ApiNetwork, then sends code 4_2 with
     * start to the current RemoteId. receiverOpenDoorRespnse2 handles the
     * ACTION_DOOR_OPEN_RESPONSE_2 broadcast with the gate-opened message.
     */
    BroadcastReceiver receiverOpenDoor2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("sendMessage", "OPEN_DOOR receiverOpenDoor2 onReceive to-->SendMessage MESSAGE_OPEN_DOOR_2");
            ApiNetwork.sendStatus(ApiNetwork.STATUS_OPEN_GATE_BTN_PRESSED);

            videoChatManger.SendMessage(videoChatManger.RemoteId, "start", "4_2");
        }
    };
    /**
     * Door button: reports STATUS_OPEN_DOOR_BTN_PRESSED, then sends code 4 with start to RemoteId
     * as last set, for example by onNewIntent's incoming-call path.
     */
    BroadcastReceiver receiverOpenDoor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("sendMessage", "MainActivity OPEN_DOOR receiverOpenDoor onReceive to-->SendMessage MESSAGE_OPEN_DOOR:  videoChatManger.RemoteId: "+ videoChatManger.RemoteId);
            ApiNetwork.sendStatus(ApiNetwork.STATUS_OPEN_DOOR_BTN_PRESSED);

            videoChatManger.SendMessage(videoChatManger.RemoteId, "start", "4");

        }
    };

    /**
     * Needs startHomeWatch to have run, since it calls stopWatch on mHomeWatcher; onStart and
     * onStop keep that order.
     */
    public void stopHomeWatch(){
        mHomeWatcher.stopWatch();
    }
    public void startHomeWatch(){
        Log.d("dd", "HomeAction startHomeWatch ");
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Log.d("dd", "HomeAction onHomePressed ");
                // A home press asks killApp to run 500 ms later on this thread's looper, and
                // appState at that point decides whether the process exits.
                new Handler()
                        .postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("dd", "HomeAction postDelayed onHomePressed to-->killApp");
                                        MainActivity.this.killApp();
                                    }
                                },
                                500);

            }
            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();
    }
    /**
     * Ends the process only when the appState copy from onStop is UNKNOWN. finish is followed by
     * System.exit(2), which halts at once, so later lifecycle callbacks may not run. Otherwise it
     * just cancels any pending screen-off kill, and the app stays up.
     */
    public void killApp(){
        Log.d("dd", "HomeAction  killApp start appState: "+appState);

        if(appState == EnumAppState.UNKNOWN ) {
            Log.d("dd", "HomeAction  killApp Do finish");
            finish();
            System.exit(2);
        }else{
            if(runnablehandlerScreenOffKill!=null){
                try {
                    handlerScreenOffKill.removeCallbacks(runnablehandlerScreenOffKill);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }
    /**
     * Door-open reply: broadcasts ACTION_PRIVATE_HUNG_UP for the video chat fragment, shows the
     * door-opened toast and returns to the main page. receiverOpenDoorRespnse2 does the same with
     * the gate-opened text.
     */
    BroadcastReceiver receiverOpenDoorRespnse = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.sendBroadcast(new Intent(VideoChatFragment.ACTION_PRIVATE_HUNG_UP));
            Toast.makeText(MainActivity.this, getString(R.string.door_opened), Toast.LENGTH_SHORT).show();
            viewManger.GoToMainPage();
        }
    };
    BroadcastReceiver receiverOpenDoorRespnse2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.sendBroadcast(new Intent(VideoChatFragment.ACTION_PRIVATE_HUNG_UP));

            Toast.makeText(MainActivity.this, getString(R.string.gate_opened), Toast.LENGTH_SHORT).show();
            viewManger.GoToMainPage();
        }
    };
    /**
     * Sends code 7 with start to RemoteId, then resets App's state to UNKNOWN, so an onStop after
     * this records UNKNOWN and killApp can exit. Finally it returns to the main page.
     */
    BroadcastReceiver receiverEndCall= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("zionError", "MainActivity receiverEndCall onReceive");
            videoChatManger.SendMessage(videoChatManger.RemoteId, "start", "7");
            App.SetState(EnumAppState.UNKNOWN,"MainActivity receiverEndCall");
            viewManger.GoToMainPage();
        }
    };

    /**
     * Opens the chat page for the SENDERID extra, -1 if missing, with the SENDERNAME extra as the
     * name.
     */
    BroadcastReceiver receiverStartChat = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int user_id = intent.getIntExtra("SENDERID", -1);
                    String STRSENDERNAME = intent.getStringExtra("SENDERNAME");

                    viewManger.GoToChatFragment(user_id, STRSENDERNAME);
                }
            });

        }
    };

    /**
     * Login-success broadcast: hides the overlay, and sends code 3 with start to user_id_sender
     * once a caller is known.
     */
    BroadcastReceiver receiverLogin = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Example: no err extra or err false gives no toast, and err true gives one.
                    // The true default passed to getBooleanExtra never applies, because hasExtra
                    // is checked first.
                    if (intent.hasExtra("err") && intent.getBooleanExtra("err", true)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }

                    HideProgress();
                    if (user_id_sender != -1) {
                        videoChatManger.SendMessage(user_id_sender, "start", "3");
                    }
                }
            });

        }
    };

    /**
     * Reuses the VideoChatManager stored in App, or creates and stores one. It then reuses or
     * creates viewManger's ChatFragment, hands it the manager, and starts Login with the callback.
     * viewManger must already be set, as onCreate ensures before calling onNewIntent.
     */
    protected void initQB(CallBack_ callBack_) {
        videoChatManger = App.getVideoChatManger();

        if (videoChatManger == null) {
            videoChatManger = new VideoChatManager();
            Log.e("yb", "Login");
        }
        App.setVideoChatManger(videoChatManger);

        ChatFragment chatFragment = null;
        if (viewManger.chatFragment != null) {
            Log.d("YOSI_QB", "MainActivity chatNa viewManger.chatFragment!=null chatFragment = \tviewManger.chatFragment");
            chatFragment = viewManger.chatFragment;
        } else {
            Log.d("YOSI_QB", "MainActivity chatNa else viewManger.chatFragment!=null to--> new ChatFragment()");
            chatFragment = new ChatFragment();
        }
        viewManger.chatFragment = chatFragment;
        chatFragment.setChatManager(videoChatManger);
        Log.d("YOSI_QB", "MainActivity onNewIntent to--> new VideoChatManager.Login");
        videoChatManger.Login(callBack_);
    }

    @Override
    protected void onResume() {
        isOnTop = true;
        Log.d("zionError", "MainActivity onResume ");


        // Any pending screen-off kill is cancelled on return, so the five-minute timer only ends
        // the app if the user stays away that long.
        if(runnablehandlerScreenOffKill!=null){
            try {
                handlerScreenOffKill.removeCallbacks(runnablehandlerScreenOffKill);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        // On API 29 and up or on Xiaomi, a call intent saved in LocalData is replayed through
        // onNewIntent and all notifications are cleared. onNewIntent clears the saved intent only
        // when it has an action extra.
        if (Build.VERSION.SDK_INT >= 29 || App.isXiaomi()) {
            Intent callIntnet = LocalData.retrieveCallIntent();
            if (callIntnet != null) {
                onNewIntent(callIntnet);
                MyNotificationManager.removeAllNotifications(MainActivity.this);
            }
        }
        super.onResume();
    }

    /**
     * Shows a full-screen, non-cancelable Theme_Panel dialog with the progress layout; because of
     * the null check, a second call while one is showing does nothing.
     */
    void ShowProgress() {
        Log.e("YOSI_QB", "MainActivity ShowProgress");
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOverlayDialog == null) {
                    mOverlayDialog = new Dialog(MainActivity.this, android.R.style.Theme_Panel);
                    mOverlayDialog.setContentView(R.layout.progressbar_layout);
                    mOverlayDialog.setCancelable(false);
                    mOverlayDialog.show();
                }
            }
        });
    }

    /**
     * Dismisses the overlay on the UI thread and clears the field; an exception from dismiss is
     * logged and not rethrown.
     */
    public void HideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mOverlayDialog != null)
                        mOverlayDialog.dismiss();
                    mOverlayDialog = null;
                    Log.e("YOSI_QB", "MainActivity HideProgress");
                } catch (Exception ex) {
                    Log.e("YOSI_QB", "MainActivity HideProgress error", ex);
                    ex.printStackTrace();
                }
            }
        });
    }
    /**
     * The guest codes and report door entry pages can veto the back press when on top and their
     * canGoBack is false. Otherwise viewManger.OnBack gets the press first. Only when it returns
     * false does the default back run, followed by killApp, which exits the process only if
     * appState is UNKNOWN.
     */
    @Override
    public void onBackPressed() {
        if(GuestsDoorCodesFragment.isOnTop && GuestsDoorCodesFragment.guestsDoorCodesFragment!=null && !GuestsDoorCodesFragment.canGoBack())
            return;
        if(ReportDoorEntryFragment.isOnTop && ReportDoorEntryFragment.reportDoorEntryFragment!=null && !ReportDoorEntryFragment.canGoBack())
            return;
        if (!viewManger.OnBack()) {
            super.onBackPressed();
            MainActivity.this.killApp();
        }
    }

    public void onUserInteractionMine() {
    }

}
