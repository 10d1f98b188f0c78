/*
 * Manages the QuickBlox chat login and WebRTC video calls for the intercom client, and turns
 * incoming private chat messages into app broadcasts, screen changes or listener callbacks. The
 * constructor registers a connectivity receiver and installs a fresh ClientSessionCallBack. Login
 * creates a REST session and logs into chat, then OnLoginForChat attaches the private-message
 * listener and onLoginSuccess registers the signaling and session callbacks and sets keep-alive.
 * Incoming messages carry a code in their "start" property that is matched against the MESSAGE_
 * constants, outgoing control codes go through SendMessage, and StartCall opens a video session to
 * one opponent. Static fields such as chatService, callId and OnMessage are shared by every
 * instance and the rest of the app, and OnDestroy logs out and detaches what the login attached.
 */
package DormeVel;

import Enums.EnumAppState;
import Enums.EnumCallerType;

import Fragments.VideoChatFragment;

import Interfaces.CallBack_;
import Interfaces.IOnMassage;

import Net.ApiNetwork;

import Utils.MyMessage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.seldelio.intercomclient.App;
import com.seldelio.intercomclient.LocalData;
import com.seldelio.intercomclient.NoConnectionActivity;
import com.seldelio.intercomclient.ViewManager;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.session.QBSession;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBPrivateChat;
import com.quickblox.chat.QBPrivateChatManager;
import com.quickblox.chat.QBSignaling;
import com.quickblox.chat.QBWebRTCSignaling;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.listeners.QBPrivateChatManagerListener;
import com.quickblox.chat.listeners.QBVideoChatSignalingManagerListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smackx.ping.PingFailedListener;

/**
 * Implements the signaling listener so that, once onLoginSuccess registers this object, signaling
 * channels opened by remote peers are passed on to QBRTCClient.
 */
public class VideoChatManager implements QBVideoChatSignalingManagerListener {

    public static final String MESSGAE_CALL_TO_DOORMAN = "MESSGAE_CALL_TO_DOORMAN";
    /**
     * Codes written to and read from a message's "start" property. processMessage compares most of
     * them with equals, but MESSAGE_FOLLOW_ME is matched with contains and is followed by a login,
     * so "17_<login>" splits into that login.
     */
    public static final String MESSAGE_ACTIVE_CHAT = "1";
    public static final String MESSAGE_CLOSE_CHAT = "2";
    public static final String MESSAGE_GET_CALL = "3";
    public static final String MESSAGE_OPEN_DOOR = "4";
    public static final String MESSAGE_LINE_BUSY = "5";
    public static final String MESSAGE_UPDATE_BUILDING = "6";
    public static final String MESSAGE_END_CALL = "7";
    public static final String MESSAGE_OPEN_DOOR_RESPONSE = "12";
    public static final String MESSAGE_OPEN_DOOR_2 = "4_2";
    public static final String MESSAGE_OPEN_DOOR_RESPONSE_2 = "12_2";
    public static final String MESSAGE_LOAD_IMAGE = "13";
    public static final String MESSAGE_MONITOR_CALL = "14";
    public static final String MESSAGE_STOP_RING = "15";
    public static final String MESSAGE_FOLLOW_ME = "17_";
    public static final String MESSAGE_FOLLOW_ME_HUNGUP = "18";
    /**
     * Used only as a monitor; a string literal is interned, so any code that synchronizes on the
     * same literal shares this lock.
     */
    protected static final String LOCKER_NETWORK_CHANGE_LOGIN = "LOCKER_NETWORK_CHANGE_LOGIN";

    /**
     * Compared with the callId property of an incoming MESSAGE_STOP_RING; while it is null every
     * stop-ring message is accepted.
     */
    public static String callId;
    public static String calldId;

    /**
     * Set by the network receiver just before it calls Login and cleared on every login outcome,
     * so repeated connectivity broadcasts do not start overlapping logins.
     */
    protected boolean isLoginCalled = false;

    /**
     * Static, so the static isInternetConnected() can read it; assigned in the constructor only
     * when null, and reassigned after each successful session creation.
     */
    private static QBChatService chatService;
    private QBPrivateChatManager privateChatManager;
    private QBPrivateChatManagerListener privateChatManagerListener;
    private QBMessageListener<QBPrivateChat> privateChatMessageListener;
    ScheduledFuture<?> scheduledFuture;


    private ViewManager viewManager;
    ScheduledExecutorService exec;
    private static EnumCallerType TypeCaller;
    private boolean mIsRun;
    private Thread mThreadForCheckLogin;
    public static boolean isInternetConnected; // false when created

    /**
     * Receives incoming messages that match no handled code, and the echo of text sent through
     * SendMessage(String, int).
     */
    public static IOnMassage OnMessage;
    QBUser muser;
    /**
     * Set by StartCall(QBUser, int) after the login lookup; RemoteId is also overwritten by
     * SendMessage(int, String, String).
     */
    public String RemoteLogin;
    public int RemoteId;
    CallBack_ callBack_;

    VideoChatFragment videoChatFragment;
    ClientSessionCallBack clientSessionCallBack;

    /**
     * On each connectivity broadcast, recomputes isInternetConnected as true when either the Wi-Fi
     * or the mobile network reports connected, and reacts to the result.
     */
    BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            isInternetConnected = (wifiNetwork != null && wifiNetwork.isConnected()) || (mobileNetwork != null && mobileNetwork.isConnected());
            Log.e("ChatLog", "onReceive network cahnge isConnected" + isInternetConnected);

            // When connected, records connection state 3 and, if chat is not logged in, starts at
            // most one login. The login starts only when none is pending and the app state is
            // UNKNOWN.
            if (isInternetConnected) {
                App.setConnectionState(3);
                if (chatService != null && !chatService.isLoggedIn()) {
                    synchronized (LOCKER_NETWORK_CHANGE_LOGIN) {
                        Log.e("ChatLog", "try enter Login");
                        // Checked again inside the lock so that two broadcasts arriving together
                        // cannot both pass and call Login twice.
                        if (!isLoginCalled && App.GetState() == EnumAppState.UNKNOWN) {
                            isLoginCalled = true;
                            Log.e("ChatLog", "Login called after network cahnge");
                            VideoChatManager.this.Login();
                        }
                    }
                }
            } else {
                // When neither network is connected, records state 2 and opens
                // NoConnectionActivity. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's
                // context is not an Activity.
                App.setConnectionState(2);
                Intent gotoNoConnectionActivity = new Intent(context, NoConnectionActivity.class);
                gotoNoConnectionActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                gotoNoConnectionActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(gotoNoConnectionActivity);
            }
        }
    };

    /**
     * True only when all three hold: the chat service exists, it is logged in, and the last
     * connectivity broadcast saw a network. With the network up but chat logged out, the result is
     * false.
     */
    public static boolean isInternetConnected() {
        boolean is_connected;
        if (chatService != null && chatService.isLoggedIn() && isInternetConnected)
            is_connected = true;
        else
            is_connected = false;
        Log.e("ChatLog", "is_connected = " + is_connected);
        return is_connected;
    }

    /**
     * Any exception from getInstance is swallowed, leaving chatService null. The receiver
     * registered here is unregistered in OnDestroy.
     */
    public VideoChatManager() {
        Log.d("LifecycleLog", "VideoChatManager() ");
        try {
            if (chatService == null) {
                chatService = QBChatService.getInstance();
            }
        } catch (Exception e) {

        }

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        App.GetContext().registerReceiver(networkChangeReceiver, intentFilter);
        viewManager = App.getViewManager();

        // The fragment is shared with ViewManager, and StartCall attaches it as the video-track
        // listener of each new session.
        videoChatFragment = new VideoChatFragment();
        viewManager.videoChatFragment = videoChatFragment;
        clientSessionCallBack = App.getClientSessionCallBack();
        // A callback left by an earlier manager is removed from QBRTCClient and destroyed before a
        // new one is created, so only one session callback stays registered.
        if (clientSessionCallBack != null) {
            try {
                Log.d("QB_LOG", "VideoChatManager() clientSessionCallBack!=null ");
                QBRTCClient.getInstance(App.GetContext()).removeSessionsCallbacksListener(clientSessionCallBack);
                clientSessionCallBack.OnDestroy();
                clientSessionCallBack = null;
            } catch (Exception e) {
            }
        }
        Log.d("QB_LOG", "VideoChatManager() new ClientSessionCallBack() ");

        clientSessionCallBack = new ClientSessionCallBack();
        App.setClientSessionCallBack(clientSessionCallBack);
    }

    @Override
    public void signalingCreated(QBSignaling qbSignaling, boolean createdLocally) {
        Log.e("yb", "signalingCreated");
        // Only signaling created by the remote side is added to QBRTCClient here.
        if (!createdLocally) {
            QBRTCClient.getInstance(App.GetContext()).addSignaling((QBWebRTCSignaling) qbSignaling);
        }
    }

    public void Login() {
        Login(null);
    }

    /**
     * A non-null callback is stored and invoked from onLoginSuccess. With a null argument the
     * stored callback is kept, but the already-logged-in branch then skips calling it.
     */
    public void Login(CallBack_ callBack_) {
        if (callBack_ != null)
            this.callBack_ = callBack_;
        Log.d("QB_LOG", "VideoChatManager  Login ");
        if (chatService != null && chatService.isLoggedIn()) {
            App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));
            if (callBack_ != null) {
                this.callBack_.onSuccess("logged in already");
            }
        } else {
            Log.e("QB_LOG", "VideoChatManger LOGIN() progress ACTION_SHOW_SPPINER");
            App.GetContext().sendBroadcast(new Intent("ACTION_SHOW_SPPINER"));
            isTryLogin = true;
            Log.e("ChatLog", "VideoChatManger LOGIN()");
            Log.e("QB_LOG", "VideoChatManger LOGIN() LOGINtest \n" +
                    "LocalData.GetQBId(): " + LocalData.GetQBId());
            // The chat user is built from the stored QuickBlox id, used as the login, and the
            // stored password.
            muser = new QBUser(LocalData.GetQBId(), LocalData.GetQBPassword());
            QBAuth.createSession(muser).performAsync(new QBEntityCallback<QBSession>() {
                @Override
                public void onSuccess(QBSession qbSession, Bundle bundle) {
                    // The id from the new session is copied into muser and saved to LocalData
                    // before the chat login, which uses the same user object.
                    muser.setId(qbSession.getUserId());
                    Log.e("ChatLog", "nbTest createSession onSuccess SetQBLogin: " + qbSession.getUserId());
                    LocalData.SetQBLogin(qbSession.getUserId());
                    chatService = QBChatService.getInstance();
                    chatService.login(muser, new QBEntityCallback<QBUser>() {
                        @Override
                        public void onSuccess(QBUser qbUser, Bundle bundle) {
                            Log.e("QB_LOG", "chatServiceon.login Success isLoggedIn = " + chatService.isLoggedIn());
                            Log.e("ChatLog", "onSuccess isLoggedIn = " + chatService.isLoggedIn());

                            isLoginCalled = false;
                            try {
                                // The private-message listener is attached before onLoginSuccess.
                                // If that throws NotLoggedInException, the error is only logged
                                // and onLoginSuccess still runs.
                                OnLoginForChat();
                            } catch (SmackException.NotLoggedInException e) {
                                Log.e("QB_LOG", "ex chatService login error " + e.getMessage());
                                Log.e("ChatLog", "ex chatService login error " + e.getMessage());
                                e.printStackTrace();
                            }
                            onLoginSuccess();

                            Intent intent = new Intent("ACTION_LOGIN_SUCCESS");
                            intent.putExtra("err", false);
                            App.GetContext().sendBroadcast(intent);
                            App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));
                        }

                        @Override
                        public void onError(QBResponseException e) {
                            Log.e("ChatLog", "chatService login error " + e, e);
                            isLoginCalled = false;
                            // An error whose text contains "logged" is treated as an existing
                            // login, so the listeners are attached and onLoginSuccess runs. Any
                            // other error clears isTryLogin and broadcasts the login-error action.
                            if (e.toString().contains("logged")) {
                                try {
                                    OnLoginForChat();
                                } catch (SmackException.NotLoggedInException ce) {
                                    isTryLogin = false;
                                    SendErrorLogin();
                                    Log.e("ChatLog", "ex chatService login error " + e.getMessage());
                                    e.printStackTrace();
                                    return;
                                }
                                onLoginSuccess();
                            } else {
                                isTryLogin = false;
                                SendErrorLogin();
                            }
                        }
                    });
                }

                // Session creation failed, so both flags are cleared so a later network change or
                // retry can call Login again.
                @Override
                public void onError(QBResponseException e) {
                    isTryLogin = false;
                    isLoginCalled = false;
                    Log.e("ChatLog", "createSession login  error " + e, e);
                    SendErrorLogin();
                }
            });
        }
    }

    /**
     * Sends a push to the given login and resolves it to a user id with a blocking perform call on
     * the current thread. It then stores that id as CurrentQBId, so MESSAGE_ACTIVE_CHAT from other
     * ids is answered busy, and starts a call. Any exception is logged and no call is made.
     */
    private void StartCallFollowMe(String login, int sec) {
        App.toast(videoChatFragment.getActivity(), "StartCallFollowMe ");
        try {
            ApiNetwork.SendPushNotification(login, "1");
            int userId = QBUsers.getUserByLogin(login).perform().getId();
            Log.e("QB_LOG", "folloeMe StartCallFollowMe to-->StartCall & SendPushNotification I_GCM_ACTION_CALL_ASK: QBid" + userId);
            ClientSessionCallBack.CurrentQBId = String.valueOf(userId);
            StartCall(userId, sec);

        } catch (QBResponseException e) {
            Log.e("QB_LOG", "folloeMe StartCallFollowMe error 1", e);
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("QB_LOG", "folloeMe StartCallFollowMe error 2", e);
            e.printStackTrace();
        }
    }

    /**
     * If a session is already held, its caller is first sent MESSAGE_FOLLOW_ME_HUNGUP. The new
     * session then replaces CurrentSession.
     */
    public void StartCall(int RemoteId, int sec) {
        try {
            Log.e("QB_LOG", "folloeMe StartCall");
            if (clientSessionCallBack.CurrentSession != null) {
                // SendMessage sets RemoteId; it keeps the new call's value
                int remoteId = this.RemoteId;
                SendMessage(clientSessionCallBack.CurrentSession.getCallerID(), "start", VideoChatManager.MESSAGE_FOLLOW_ME_HUNGUP);
                this.RemoteId = remoteId;
            }
            QBRTCTypes.QBConferenceType qbConferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO;

            List<Integer> opponentsList = new ArrayList<Integer>();
            opponentsList.add(RemoteId);

            Map<String, String> userInfo = new HashMap<>();
            userInfo.put("user", LocalData.GetQBId());
            // The type value is "2_<sec>_<QB id>_<first name> <last name>", so with sec 60 it
            // begins "2_60_".
            userInfo.put("type", "2_" + sec + "_" + LocalData.GetQBId() + "_" + LocalData.GetName() + " " + LocalData.GetLastName());
            // Both listeners are attached before startCall so that events from the call reach
            // them. App's session callback is the one the constructor installed.
            QBRTCSession newQbRtcSession = QBRTCClient.getInstance(App.GetContext()).createNewSessionWithOpponents(opponentsList, qbConferenceType);

            clientSessionCallBack.CurrentSession = newQbRtcSession;
            newQbRtcSession.addSessionCallbacksListener(App.getClientSessionCallBack());
            newQbRtcSession.addVideoTrackCallbacksListener(videoChatFragment);
            newQbRtcSession.startCall(userInfo);
            App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));
            clientSessionCallBack.ShowMessage("Call Send");
        } catch (Exception ex) {
            App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));
            clientSessionCallBack.ShowMessage(ex.getMessage());
        }
    }

    /**
     * Creates a REST session, looks the user up by login, records RemoteLogin and RemoteId, and
     * then calls the id-based StartCall. A failure at either step broadcasts the login-error
     * action.
     */
    public void StartCall(final QBUser qbUser, final int sec) {
        QBAuth.createSession().performAsync(new QBEntityCallback<QBSession>() {
            @Override
            public void onSuccess(QBSession qbSession, Bundle bundle) {
                QBUsers.getUserByLogin(qbUser.getLogin()).performAsync(new QBEntityCallback<QBUser>() {
                    @Override
                    public void onSuccess(QBUser qbUse, Bundle bundle) {
                        RemoteLogin = qbUse.getLogin();
                        RemoteId = qbUse.getId();
                        StartCall(RemoteId, sec);
                    }

                    @Override
                    public void onError(QBResponseException e) {
                        SendErrorLogin();
                        App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));
                    }
                });
            }

            @Override
            public void onError(QBResponseException e) {
                SendErrorLogin();
            }
        });
    }

    void SendErrorLogin() {
        Intent intent = new Intent("ACTION_ERROR_LOGIN_QUICK_BLOX");
        App.GetContext().sendBroadcast(intent);
    }

    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that builds this manager. ShowToastMessage uses it to show the toast on that thread.
     */
    Handler handleToast = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(App.GetContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
        }
    };

    void ShowToastMessage(String msg) {
        handleToast.obtainMessage(0, msg).sendToTarget();
    }

    /**
     * Runs after each successful chat login, or after an error that reports an existing login. It
     * registers this object for signaling and the session callback with QBRTCClient, and hands the
     * manager to that callback. It then enables keep-alive and reconnection, sets the presence
     * interval to 60, prepares QBRTCClient to accept calls, starts ping monitoring and invokes the
     * stored callback.
     */
    @SuppressLint("NewApi")
    void onLoginSuccess() {
        isTryLogin = false;
        QBChatService.getInstance().getVideoChatWebRTCSignalingManager().addSignalingManagerListener(VideoChatManager.this);

        QBRTCClient.getInstance(App.GetContext()).addSessionCallbacksListener(clientSessionCallBack);
        Log.d("QB_LOG", "onLoginSuccess to--> keepQuickbloxAliveSet");

        App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));

        Intent intent = new Intent("ACTION_LOGIN_SUCCESS");
        intent.putExtra("err", false);
        App.GetContext().sendBroadcast(intent);

        clientSessionCallBack.SetMananger(VideoChatManager.this);
        App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));

        QBChatService.getInstance();
        QBChatService.setDefaultAutoSendPresenceInterval(60);
        QBChatService.ConfigurationBuilder qbConf = new QBChatService.ConfigurationBuilder();
        qbConf.setKeepAlive(true);
        QBChatService.setConfigurationBuilder(qbConf);
        QBChatService.getInstance().setReconnectionAllowed(true);

        QBRTCClient.getInstance(App.GetContext()).prepareToProcessCalls();
        initPingListener();

        if (callBack_ != null) {
            callBack_.onSuccess("looged in");
        }
    }

    /**
     * A ping failure is only logged; no reconnect or login is triggered from here.
     */
    private void initPingListener() {
        Log.d("QB_LOG", "VideoChatManager initPingListener qbConfig start ");
        ChatPingAlarmManager.onCreate(App.GetContext());
        ChatPingAlarmManager.getInstanceFor().addPingListener(new PingFailedListener() {
            @Override
            public void pingFailed() {
                Log.d("QB_LOG", "VideoChatManager initPingListener qbConfig pingFailed " +
                        "Ping chat server failed");
            }
        });
    }

    boolean isTryLogin = false;

    /**
     * Builds the listener that decodes incoming private messages. It then replaces any earlier
     * chat-manager listener, so repeated logins do not leave the previous one registered.
     * Remote-created chats get the message listener in chatCreated, and chats opened by
     * SendMessage get it in createChat.
     */
    private void OnLoginForChat() throws SmackException.NotLoggedInException {
        Log.e("QB_LOG", "processMessage privateChatMessageListener OnLoginForChat  ");

        privateChatMessageListener = new QBMessageListener<QBPrivateChat>() {
            @Override
            public void processMessage(QBPrivateChat qbPrivateChat, QBChatMessage chatMessage) {
                Log.e("QB_LOG", "followMe privateChatMessageListener processMessage json: " + chatMessage.toString());
                Log.e("QB_LOG", "followMe privateChatMessageListener processMessageIn json: " + chatMessage.toString());

                // With no "start" property msg stays empty, matches no code and ends in the final
                // else, where the body is passed to OnMessage.
                String msg = "";
                if (chatMessage.getProperties().containsKey("start"))
                    msg = (String) chatMessage.getProperties().get("start");
                if (msg.equals(MESSAGE_LINE_BUSY)) {
                    App.GetContext().sendBroadcast(new Intent("ACTION_NOTIFY_LINE_BUSY"));
                } else if (msg.equals(MESSAGE_OPEN_DOOR_RESPONSE)) {
                    App.GetContext().sendBroadcast(new Intent("ACTION_DOOR_OPEN_RESPONSE"));
                } else if (msg.equals(MESSAGE_OPEN_DOOR_RESPONSE_2)) {
                    App.GetContext().sendBroadcast(new Intent("ACTION_DOOR_OPEN_RESPONSE_2"));
                } else if (msg.equals(MESSAGE_LOAD_IMAGE)) {
                    Log.d("QB_LOG", "privateChatMessageListener LoadImageTest " +
                            "processMessage to--> SetIsNeedToLoadImage" + " ()" + " json: " + chatMessage.toString());
                    LocalData.SetIsNeedToLoadImage();
                    App.GetContext().sendBroadcast(new Intent("ACTION_LOAD_IMAGE"));
                } else if (msg.equals(MESSAGE_MONITOR_CALL)) {
                    Log.e("ChatLog", chatMessage.isDelayed() + " com.seldelio.intercomclient.ACTION_MONITOR_CALL");
                    // Delayed messages, those carrying delivery-delay information, are ignored, so
                    // a queued monitor alert does not fire late.
                    if (!chatMessage.isDelayed()) {
                        Intent intent = new Intent("com.seldelio.intercomclient.ACTION_MONITOR_CALL");
                        intent.putExtra("Alert", (String) chatMessage.getProperties().get("data"));
                        App.GetContext().sendBroadcast(intent);
                    }
                } else if (msg.equals(MESSAGE_STOP_RING)) {
                    String ringCallId = "";
                    if (chatMessage.getProperties().containsKey("callId")) {
                        ringCallId = (String) chatMessage.getProperties().get("callId");
                    }

                    Log.d("SendMessage", "VideoChatManager onHandleIntent  videoChatManger.callId: " + callId);

                    App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));
                    // Stops ringing only when no local callId is set or it equals the message's
                    // callId. For example, callId "a" with ringCallId "a" stops; ringCallId ""
                    // stops only while callId is null.
                    if (callId == null || callId.equals(ringCallId)) {
                        Intent intent = new Intent("ACTION_STOP_RING");
                        App.GetContext().sendBroadcast(intent);
                    }
                }

                // This is a second, separate if chain, so codes handled above, such as
                // MESSAGE_LINE_BUSY, also reach its final else and are forwarded to OnMessage.
                if (msg.equals(MESSAGE_ACTIVE_CHAT)) {
                    // An empty CurrentQBId claims the line for the sender's qbid. For example, ""
                    // then "42" sets "42" and opens the chat, and a later "43" gets
                    // MESSAGE_LINE_BUSY and returns.
                    if (ClientSessionCallBack.CurrentQBId.equals(""))
                    {
                        ClientSessionCallBack.CurrentQBId = (String) chatMessage.getProperties().get("qbid");
                        Log.e("ChatLogMsg", "key : if 1 " + msg);
                    } else if (!ClientSessionCallBack.CurrentQBId.equals(chatMessage.getProperties().get("qbid"))) {
                        Log.d("ChatLogMsg", "callTestt 1 to--> MESSAGE_LINE_BUSY" +
                                "  chatMessage.getProperties().get(\"qbid\"): " +
                                (String) chatMessage.getProperties().get("qbid") +
                                " ClientSessionCallBack.CurrentQBId: " + ClientSessionCallBack.CurrentQBId);

                        // another caller already holds the line: report busy
                        SendMessage(chatMessage.getSenderId(), "start", VideoChatManager.MESSAGE_LINE_BUSY);
                        return;
                    }
                    Log.d("chatTest", "key : if 3 " + msg);

                    SendMessageStopRing(chatMessage.getSenderId());
                    viewManager.GoToChatFragment(chatMessage.getSenderId(), (String) chatMessage.getProperties().get("name"));
                } else if (msg.equals(MESSAGE_CLOSE_CHAT)) {
                    viewManager.GoToMainPage();
                } else if (msg.contains(MESSAGE_FOLLOW_ME)) {
                    Log.e("QB_LOG", "folloeMe recived MESSAGE_FOLLOW_ME  to--> StartCallFollowMe " +
                            Integer.valueOf(msg.split(MESSAGE_FOLLOW_ME)[1]));
                    StartCallFollowMe(String.valueOf(msg.split(MESSAGE_FOLLOW_ME)[1]), 60);
                } else {
                    Log.e("QB_LOG",
                            "privateChatMessageListener processMessage else to-->" +
                                    " OnMessage.OnMessage(mymessage):   (OnMessage != null); "
                                    + (OnMessage != null));
                    MyMessage mymessage = new MyMessage();
                    mymessage.isIncoming = true;
                    mymessage.Message = chatMessage.getBody();
                    if (OnMessage != null)
                        OnMessage.OnMessage(mymessage);
                }
            }

            @Override
            public void processError(QBPrivateChat privateChat, QBChatException e, QBChatMessage qbChatMessage) {
                Log.e("SendMessageCallId", "followMe videoChatManager quickblox SendMessageTest recive originMessage " + (String) qbChatMessage.getProperties().get("start") + " ERROR: " + e);
            }
        };

        // The old listener is removed before the new one is registered, so a second login leaves
        // only one listener on the manager.
        if (privateChatManager != null)
            privateChatManager.removePrivateChatManagerListener(privateChatManagerListener);
        privateChatManagerListener = new QBPrivateChatManagerListener() {
            @Override
            public void chatCreated(QBPrivateChat privateChat, boolean b) {
                if (!b) {
                    privateChat.addMessageListener(privateChatMessageListener);
                }
            }
        };
        privateChatManager = QBChatService.getInstance().getPrivateChatManager();
        privateChatManager.addPrivateChatManagerListener(privateChatManagerListener);
    }

    public void SendMessageStopRing(Integer RemId) {
        SendMessageStopRing(String.valueOf(RemId));
    }

    public void SendMessageStopRing(String RemId) {

    }

    /**
     * Sends the text as the body with "start" set to "0". On the receiving side "0" matches no
     * code, so the body reaches OnMessage there. The sent text is also echoed to the local
     * OnMessage. Any exception is dropped and nothing is reported.
     */
    public void SendMessage(String Mess, int RemId) {
        QBPrivateChat privateChat = null;
        try {
            QBChatMessage clientMessage = new QBChatMessage();
            clientMessage.setBody(Mess);
            clientMessage.setProperty("start", "0");

            privateChat = privateChatManager.getChat(RemId);

            if (privateChat == null) {
                privateChat = privateChatManager.createChat(RemId, privateChatMessageListener);
            }
            privateChat.sendMessage(clientMessage);

            MyMessage mymessage = new MyMessage();
            mymessage.isIncoming = false;
            mymessage.Message = Mess;
            OnMessage.OnMessage(mymessage);
        } catch (Exception e) {
        }
    }

    /**
     * Sends a control code under the given key with an empty body. The name and qbid properties
     * are added so the receiver's MESSAGE_ACTIVE_CHAT check can compare caller ids. It overwrites
     * RemoteId, which is why StartCall saves and restores it. Any exception is dropped.
     */
    public void SendMessage(int RemId, String key, String message) {
        QBPrivateChat privateChat = null;

        try {
            RemoteId = RemId;
            QBChatMessage clientMessage = new QBChatMessage();

            clientMessage.setBody("");

            clientMessage.setProperty(key, message);
            clientMessage.setProperty("name", LocalData.GetName() + " " + LocalData.GetLastName());
            clientMessage.setProperty("qbid", LocalData.GetQBId());
            privateChat = privateChatManager.getChat(RemId);

            if (privateChat == null) {
                privateChat = privateChatManager.createChat(RemId, privateChatMessageListener);
            }
            privateChat.sendMessage(clientMessage);

            MyMessage mymessage = new MyMessage();
            mymessage.isIncoming = false;
            mymessage.Message = "";
        } catch (Exception ex) {
        }
    }

    /**
     * The caller type is static, so every manager instance and other classes share one value.
     */
    public static EnumCallerType GetCallerType() {
        return TypeCaller;
    }

    public static void SetTypeCaller(EnumCallerType caller) {
        TypeCaller = caller;
    }

    /**
     * The logout and the listener removal run only while chat is logged in. The chat service is
     * destroyed only after the asynchronous logout succeeds. The network receiver is unregistered
     * in either case, and any exception is logged.
     */
    public void OnDestroy() {
        Log.d("LifecycleLog", "OnDestroy");
        try {
            if (QBChatService.getInstance().isLoggedIn()) {
                QBChatService.getInstance().logout(new QBEntityCallback() {
                    @Override
                    public void onSuccess(Object o, Bundle bundle) {
                        chatService.destroy();
                    }

                    @Override
                    public void onError(QBResponseException e) {

                    }
                });

                if (privateChatManager != null && privateChatManagerListener != null) {
                    privateChatManager.removePrivateChatManagerListener(privateChatManagerListener);
                }
                QBChatService.getInstance().getVideoChatWebRTCSignalingManager().removeSignalingManagerListener(this);

                QBRTCClient.getInstance(App.GetContext()).removeSessionsCallbacksListener(clientSessionCallBack);

                if (clientSessionCallBack != null)
                    clientSessionCallBack.OnDestroy();
            }
            App.GetContext().unregisterReceiver(networkChangeReceiver);
        } catch (Exception ex) {
            Log.e("ChatLog", "Error ondestroyQB " + ex.getMessage());
        }
    }

    /**
     * Every 1,800,000 ms (30 minutes) calls Login while mIsRun stays true. Login returns after a
     * broadcast when chat is already logged in. An interrupt only shortens that sleep and is
     * logged.
     */
    void startThreadForCheckLogin() {
        mIsRun = true;

        mThreadForCheckLogin = new Thread() {
            @Override
            public void run() {
                while (mIsRun) {
                    try {
                        Thread.sleep(1800000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (mIsRun)
                        Login();
                }
            }
        };
        mThreadForCheckLogin.start();
    }
}
