/*
 * Runs the screen of an active video call: it inflates the shared call layout, shows only the
 * in-call controls, and draws the remote video track once the video callbacks deliver it. The
 * remote-track callback stores the session and the remote user id, and the push-to-talk button
 * uses both, so push-to-talk sends nothing until a remote track has arrived. The two door-open
 * buttons appear only for entrance callers and, unless device authorization is skipped, first ask
 * the server to authorize the device. Receivers registered in onStart and unregistered in onStop
 * bring hang-up, call-timer and timer-finished broadcasts into the fragment, and pausing hangs up
 * any active session.
 */
package Fragments;

import Enums.EnumAppState;
import Enums.EnumCallerType;

import Interfaces.IAction;
import Interfaces.IBackFragment;

import Net.ApiNetwork;
import Net.Network;
import Net.RequestJsonListiner;

import DormeVel.QBManager;
import DormeVel.VideoChatManager;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.seldelio.intercomclient.App;
import com.seldelio.intercomclient.LocalData;
import com.seldelio.intercomclient.MainActivity;
import com.seldelio.intercomclient.NetworkService;
import com.seldelio.intercomclient.R;
import com.quickblox.videochat.webrtc.BaseSession;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientVideoTracksCallbacks;
import com.quickblox.videochat.webrtc.view.QBRTCSurfaceView;
import com.quickblox.videochat.webrtc.view.QBRTCVideoTrack;

import java.lang.reflect.Field;

import org.webrtc.RendererCommon;

public class VideoChatFragment extends Fragment implements QBRTCClientVideoTracksCallbacks, IBackFragment {
    private ImageButton btnEnd;
    private ImageButton btnSpkr;
    private TextView tvName;
    private TextView tvTick;
    /**
     * Callback that ends the call; every caller null-checks it, so it may be left unset.
     */
    public IAction ActionEndCall;
    /**
     * Kept so a name set before the view exists can still be applied when onCreateView runs.
     */
    private String NameCaller;
    /**
     * Stays 0 until onRemoteVideoTrackReceive stores the remote user id; push-to-talk sends this
     * value.
     */
    private int callerID = 0;
    /**
     * Broadcast action that receverPrivetHangup listens for; it is public and static but not
     * final.
     */
    public static String ACTION_PRIVATE_HUNG_UP = "ACTION_PRIVATE_HUNG_UP";
    /**
     * The inflated root, kept so the remote video callback can find the surface view later.
     */
    View view;
    /**
     * Null until the first remote track arrives, which keeps the push-to-talk handler from calling
     * PTTPress before then.
     */
    BaseSession baseSession;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("zionError", "VideoChatFragment onCreateView");
        view = inflater.inflate(R.layout.call_fragment, container, false);
        // The layout serves more than one screen, so the top section, chat and guest buttons are
        // hidden here and the call area and speaker button are shown.
        view.findViewById(R.id.top_main_lin).setVisibility(View.GONE);
        view.findViewById(R.id.main_call_rel_wrap).setVisibility(View.VISIBLE);
        view.findViewById(R.id.btnSpkr).setVisibility(View.VISIBLE);
        view.findViewById(R.id.btnChat).setVisibility(View.GONE);
        view.findViewById(R.id.btnGuest).setVisibility(View.GONE);
        MainActivity mainActivity = (MainActivity)getActivity() ;
        // The cast assumes the host activity is MainActivity; any other host throws
        // ClassCastException here.
        mainActivity.hideTop();

        btnEnd = (ImageButton) view.findViewById(R.id.btnEnd);
        tvName = (TextView)view.findViewById(R.id.tvName);

        btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before navigating, so repeated taps cannot run the end
                // sequence twice.
                btnEnd.setEnabled(false);
                App.getViewManager().GoToMainPage();
                if (ActionEndCall != null)
                    ActionEndCall.Invoke();
            }
        });
        final Button pttButton = (Button) view.findViewById(R.id.pttButton);
        Log.e("BackgroundInte","BuildingActivity restartTest VideoChatFragment onCreateView callerID: " + callerID);

        // The button is made visible only when the stored PTT setting is on; otherwise it keeps
        // the visibility from the layout.
        if (LocalData.getPTT())
        {
            pttButton.setVisibility(View.VISIBLE);
        }
        pttButtonPressed = false;
        pttButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN calls PTTPress with false and ACTION_UP calls it with true. Every
                // other action leaves the state unchanged.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pttButtonPressed = true;
                        // Before a remote track exists there is no session, so only the pressed
                        // look changes.
                        if (baseSession != null) {
                            QBManager.PTTPress(baseSession, callerID, false);
                        }
                        pttButton.setPressed(true);
                            break;
                    case MotionEvent.ACTION_UP:
                        pttButtonPressed = false;
                        if (baseSession != null) {
                            QBManager.PTTPress(baseSession, callerID, true);
                        }
                        pttButton.setPressed(false);
                        break;
                }
                // Returning true consumes the gesture, and that is what lets this listener receive
                // the matching ACTION_UP.
                return true;
            }
        });
        final ImageButton btnOpen2 = (ImageButton) view.findViewById(R.id.btnOpen2);
        final ImageButton btnOpen = (ImageButton) view.findViewById(R.id.btnOpen);
        // Only entrance callers get the door buttons; for any other caller type both are hidden in
        // the else branch.
        if (VideoChatManager.GetCallerType() == EnumCallerType.ENTRANCE) {
            btnOpen2.setVisibility(View.VISIBLE);
            btnOpen2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                            // The gate is opened only after the user confirms in a dialog;
                            // cancelling does nothing.
                            App.alertUserWithTitleAndMessage(getActivity(), getString(R.string.confirm_click), getString(R.string.confirm_click_open_gate), getString(R.string.open_gate), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The button stays disabled after a successful open and is
                                    // re-enabled only on the failure paths below.
                                    btnOpen2.setEnabled(false);
                                    // When authorization is skipped, the door broadcast is sent at
                                    // once without contacting the server.
                                    if (LocalData.isIgnoreAuthorizeDevice()) {
                                        Intent intent = new Intent("ACTION_OPEN_DOOR_2");
                                        getActivity().sendBroadcast(intent);
                                    } else {
                                        // The query is built by plain concatenation of the phone
                                        // number and device id, with no URL encoding.
                                        String url = NetworkService.URL_SERVER + "authorizeDevice" + "&cellular=" + LocalData.GetCellolar() + "&token=" + LocalData.GetDeviceId();
                                        Network network = new Network();
                                        network.Request(null, url, new RequestJsonListiner() {
                                            @Override
                                            public void OnResponse(String code, boolean isError, String message) {
                                                // Outcomes: code 8200 sends the door broadcast. Code
                                                // 8500 ends the call, resets local data, shows a
                                                // toast and finishes the activity. Any other code,
                                                // or a network error, re-enables the button, and the
                                                // error case also shows a toast.
                                                if (!isError) {
                                                    if (code.equals("8200")) {
                                                        Intent intent = new Intent("ACTION_OPEN_DOOR_2");
                                                        // The broadcast goes through the application
                                                        // context, which does not need the fragment to still
                                                        // be attached when the response arrives.
                                                        App.GetContext().sendBroadcast(intent);
                                                    } else if (code.equals("8500")) {
                                                        btnOpen2.setEnabled(true);
                                                        if (ActionEndCall != null)
                                                            ActionEndCall.Invoke();
                                                        // Stored local data is cleared before the activity
                                                        // is finished, so the next start begins without it.
                                                        LocalData.Reset();
                                                        Toast.makeText(App.GetContext(), "משתמש לא מורשה", Toast.LENGTH_SHORT).show();
                                                        // By the time the response arrives the fragment may
                                                        // be detached, and then getActivity() returns null.
                                                        if (getActivity() != null)
                                                            getActivity().finish();
                                                    } else
                                                        btnOpen2.setEnabled(true);
                                                } else {
                                                    btnOpen2.setEnabled(true);
                                                    Toast.makeText(App.GetContext(), "תקלה בהתחברות לשרת", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                }
            });

            // Unlike btnOpen2, this button opens without a confirmation dialog and messages the
            // remote peer instead of sending a local broadcast.
            btnOpen.setVisibility(View.VISIBLE);
            btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // It stays disabled after a successful request and is re-enabled only when the
                    // server refuses or the request fails.
                    btnOpen.setEnabled(false);
                    if (LocalData.isIgnoreAuthorizeDevice()) {
                        ApiNetwork.sendStatus(ApiNetwork.STATUS_OPEN_DOOR_BTN_PRESSED);
                        // The press is first reported with sendStatus, and then a message goes to
                        // the video chat manager's current RemoteId.
                        App.getVideoChatManger().SendMessage(App.getVideoChatManger().RemoteId, "start", "4");
                    } else {
                        String url = NetworkService.URL_SERVER + "authorizeDevice" + "&cellular=" + LocalData.GetCellolar() + "&token=" + LocalData.GetDeviceId();
                        Network network = new Network();
                        network.Request(null, url, new RequestJsonListiner() {
                            @Override
                            public void OnResponse(String code, boolean isError, String message) {
                                if (!isError) {
                                    // The server codes are handled exactly as for btnOpen2, except
                                    // that success sends the status and the peer message.
                                    if (code.equals("8200")) {
                                        ApiNetwork.sendStatus(ApiNetwork.STATUS_OPEN_DOOR_BTN_PRESSED);
                                        App.getVideoChatManger().SendMessage(App.getVideoChatManger().RemoteId, "start", "4");
                                    } else if (code.equals("8500")) {
                                        btnOpen.setEnabled(true);
                                        if (ActionEndCall != null)
                                            ActionEndCall.Invoke();
                                        LocalData.Reset();
                                        Toast.makeText(App.GetContext(), "משתמש לא מורשה", Toast.LENGTH_SHORT).show();
                                        if (getActivity() != null)
                                            getActivity().finish();
                                    } else
                                        btnOpen.setEnabled(true);
                                } else {
                                    btnOpen.setEnabled(true);
                                    Toast.makeText(App.GetContext(), "תקלה בהתחברות לשרת", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }

                }
            });
        } else {
            btnOpen2.setVisibility(View.GONE);
            btnOpen.setVisibility(View.GONE);
        }

        btnSpkr = (ImageButton) view.findViewById(R.id.btnSpkr);
        btnSpkr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment does not switch audio output itself; it sends a broadcast and
                // leaves the change to whichever receiver handles it.
                Intent intent = new Intent("ACTION_AUDIO_OUTPUT");
                getActivity().sendBroadcast(intent);
            }
        });
        // receiverTick writes the call timer text into this view.
        tvTick = (TextView) view.findViewById(R.id.tvTime);
        // Shows any name that setNameCaller stored before the view existed.
        tvName.setText(NameCaller);

        return view;
    }

    /**
     * Local video is not shown on this screen, so this callback is empty.
     */
    @Override
    public void onLocalVideoTrackReceive(BaseSession baseSession, QBRTCVideoTrack videoTrack) {
    }

    @Override
    public void onRemoteVideoTrackReceive(BaseSession baseSession, QBRTCVideoTrack videoTrack, Integer userID) {
        // The session and user id are kept for the push-to-talk handler.
        this.baseSession  = baseSession;
        Log.d("YOSI_QB", "sdkTest VideoChatFragment onRemoteVideoTrackReceive ");
            callerID = userID;

            // The track is drawn into remoteVideoView from the view inflated in onCreateView.
            fillVideoView((QBRTCSurfaceView) view.findViewById(R.id.remoteVideoView), videoTrack, true);


    }

    /**
     * Attaches the view as a renderer of the track. Aspect fill crops the video to cover the whole
     * view, mirroring is off, and requestLayout makes the view measure itself again.
     */
    private void fillVideoView(QBRTCSurfaceView videoView, QBRTCVideoTrack videoTrack, boolean remote) {
        videoTrack.addRenderer(videoView);
        videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        videoView.setMirror(false);
        videoView.requestLayout();
    }

    @Override
    public void onStop() {
        Log.d("zionError", "VideoChatFragment onStop");
        // Pairs with the BUSY state set in onStart, so the app counts as busy only while this
        // screen is started.
        App.SetState(EnumAppState.UNKNOWN, "VideoChatFragment onStop()");

        // These calls must match the three registrations in onStart; unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(receverPrivetHangup);
        getActivity().unregisterReceiver(receiverTick);
        getActivity().unregisterReceiver(receiverTickFinish);
        super.onStop();
    }

    @Override
    public void onStart() {
        Log.d("zionError", "VideoChatFragment onStart");
        // Keeps the screen on during the call.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        App.SetState(EnumAppState.BUSY, "VideoChatFragment onStart()");

        // The speaker button is shown as selected every time the screen starts.
        btnSpkr.setSelected(true);
        getActivity().registerReceiver(receverPrivetHangup, new IntentFilter(ACTION_PRIVATE_HUNG_UP));
        getActivity().registerReceiver(receiverTick, new IntentFilter("ACTION_TICK"));
        getActivity().registerReceiver(receiverTickFinish, new IntentFilter("ACTION_TICK_FINISH"));
        super.onStart();
    }

    /**
     * A private hang-up broadcast only runs ActionEndCall; it does not navigate on its own.
     */
    BroadcastReceiver receverPrivetHangup = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ActionEndCall != null)
                ActionEndCall.Invoke();
        }
    };
    BroadcastReceiver receiverTick = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the "tick" extra exactly as sent; the text is formatted by whoever sends the
            // broadcast.
            String tick = intent.getStringExtra("tick");
            tvTick.setText(tick);
        }
    };
    BroadcastReceiver receiverTickFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the timer ends, the session callback is destroyed first, and then the app goes
            // back to the main page.
            App.getClientSessionCallBack().OnDestroy();
            App.getViewManager().GoToMainPage();

        }
    };

    /**
     * May be called before or after the view exists. The name is always stored, and it is shown
     * now only if tvName is set.
     */
    public void setNameCaller(String name) {
        NameCaller = name;
        if (tvName != null) {
            // Posting runs the update on the view's UI thread, so a call from another thread still
            // works; any exception from setText is ignored.
            tvName.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        tvName.setText(NameCaller);
                    }catch (Exception e){

                    }
                }
            });
        }
    }

    /**
     * Leaving the foreground ends the call: an active session is hung up with null user info, and
     * any exception is ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(App.getClientSessionCallBack().CurrentSession != null && App.getClientSessionCallBack().CurrentSession.isActive()){
            try {
                App.getClientSessionCallBack().CurrentSession.hangUp(null);
            }catch (Exception e){}
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drop the child fragment manager so it is not reused after detaching
        try {
            // Reads a private field of the platform Fragment class by reflection. If the field is
            // missing, the RuntimeException below ends the detach with a crash.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Set true on ACTION_DOWN and false on ACTION_UP by the push-to-talk touch listener.
     */
    boolean pttButtonPressed = false;

    /**
     * For IBackFragment, the fragment hands back itself.
     */
    @Override
    public Fragment GetFragment() {
        return this;
    }

    /**
     * Index and tag both return the fixed value 3.
     */
    @Override
    public int GetIndexack() {
        return 3;
    }

    @Override
    public int GetTag() {
        return 3;
    }
}
