/*
 * Manages a chat and video-call client over the QuickBlox SDK. The constructor registers a
 * connectivity receiver and replaces any session-callback object left in App. Login creates an
 * auth session, logs into chat, and then onLoginSuccess wires the signaling, RTC and ping
 * listeners. Incoming private messages are dispatched by their "start" property to broadcasts,
 * view navigation, a follow-me call or the IOnMassage handler, while the SendMessage overloads
 * send outgoing ones. StartCall opens a one-opponent video session and makes it the current
 * session in ClientSessionCallBack, and OnDestroy logs out and detaches the listeners and the
 * receiver.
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
import com.quickblox.chat.QBChat;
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
 * Receives signaling-created callbacks from the chat service's WebRTC signaling manager once
 * onLoginSuccess registers this instance with it.
 */
public class VideoChatManager_n implements QBVideoChatSignalingManagerListener {

    /**
     * Values of the "start" message property that processMessage compares with equals, except
     * MESSAGE_FOLLOW_ME, which is matched with contains and split so the text after it becomes a
     * login; for example, a key of "17_abc" yields "abc".
     */
    public static final String MESSAGE_ACTIVE_CHAT = "1";
    public static final String MESSAGE_CLOSE_CHAT = "2";
    public static final String MESSAGE_GET_CALL = "3";
    public static final String MESSAGE_OPEN_DOOR = "4";
    public static final String MESSAGE_OPEN_DOOR_2 = "4_2";
    public static final String MESSAGE_LINE_BUSY = "5";
    public static final String MESSAGE_UPDATE_BUILDING = "6";
    public static final String MESSAGE_END_CALL = "7";
    public static final String MESSAGE_OPEN_DOOR_RESPONSE = "12";
    public static final String MESSAGE_OPEN_DOOR_RESPONSE_2 = "12_2";
    public static final String MESSAGE_STOP_RING = "15";
    public static final String MESSAGE_LOAD_IMAGE = "13";
    public static final String MESSAGE_FOLLOW_ME = "17_";
    public static final String MESSAGE_FOLLOW_ME_HUNGUP = "18";
    public static final String MESSAGE_MONITOR_CALL = "14";
    public static final String MESSGAE_CALL_TO_DOORMAN = "MESSGAE_CALL_TO_DOORMAN";
    /**
     * A string literal used as the lock object that makes the receiver's check and set of
     * isLoginCalled one step.
     */
    protected static final String LOCKER_NETWORK_CHANGE_LOGIN = "LOCKER_NETWORK_CHANGE_LOGIN";

    /**
     * Set by every SendMessage(int, String, String) call to the recipient id, and by the QBUser
     * StartCall overload to the id it looks up.
     */
    public int RemoteId;
    public String RemoteLogin;
    public static String calldId = null;
    /**
     * Compared with the "callId" property of stop-ring messages; while it is null, every stop-ring
     * message raises ACTION_STOP_RING.
     */
    public static String callId;
    /**
     * Static and shared by all instances; the constructor sets it only if it is still null, and
     * Login reassigns it after session creation.
     */
    private static QBChatService chatService;
    private QBPrivateChatManager privateChatManager;
    private QBPrivateChatManagerListener privateChatManagerListener;
    private QBMessageListener<QBPrivateChat> privateChatMessageListener;
    private static EnumCallerType TypeCaller;
    /**
     * Loop flag of the check-login thread, tested both before and after each sleep.
     */
    private boolean mIsRun;
    private Thread mThreadForCheckLogin;
    /**
     * Written only by the network receiver; isInternetConnected() combines it with the chat login
     * state.
     */
    public static boolean isInternetConnected = false;

    /**
     * Recomputes connectivity on each CONNECTIVITY_ACTION broadcast, and either Wi-Fi or mobile
     * being connected counts as online.
     */
    BroadcastReceiver networkChangeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            isInternetConnected = (mWifi != null && mWifi.isConnected()) || (mMobile != null && mMobile.isConnected());
            Log.e("yoob", "onReceive network cahnge isConnected" + isInternetConnected);

            // When online and the chat service exists but is logged out, a login starts only if
            // none is in flight and the app state is UNKNOWN. The login callbacks clear
            // isLoginCalled on success and on either error.
            if (isInternetConnected) {
                App.setConnectionState(3);
                if (chatService != null && !chatService.isLoggedIn()) {
                    synchronized (LOCKER_NETWORK_CHANGE_LOGIN) {
                        Log.e("yoob", "try enter Login");
                        if (!isLoginCalled && App.GetState() == EnumAppState.UNKNOWN) {
                            isLoginCalled = true;
                            Log.e("yoob", "Login called after network cahnge");
                            Login();
                        }
                    }
                }
            } else {
                // Offline marks connection state 2 and shows NoConnectionActivity. CLEAR_TOP drops
                // activities above an existing instance, and NEW_TASK allows starting it from a
                // non-activity context.
                App.setConnectionState(2);

                Intent new_activity = new Intent(context, NoConnectionActivity.class);
                new_activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new_activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(new_activity);
            }
        }

    };

    /**
     * isLoginCalled keeps the receiver from starting overlapping logins; isTryLogin goes true when
     * Login reaches the network and false after success or failure.
     */
    protected boolean isLoginCalled = false;
    boolean isTryLogin = false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * ShowToastMessage shows toasts on that thread whatever thread calls it.
     */
    Handler handleToast = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(App.GetContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
        }
    };
    // OnMessage
    public static IOnMassage OnMessage;
    private ViewManager viewManager;
    VideoChatFragment videoChatFragment;
    /**
     * Also stored in App so that the next instance's constructor can detach it from the RTC client
     * and destroy it.
     */
    ClientSessionCallBack clientSessionCallBack;
    QBUser muser;
    CallBack_ callBack_;
    ScheduledFuture<?> scheduledFuture;
    ScheduledExecutorService exec;

    /**
     * Gets the chat service singleton, listens for connectivity changes and creates the video
     * fragment shared with ViewManager. It then replaces any session callback left in App.
     */
    public VideoChatManager_n()
    {
        Log.d("appError", "VideoChatManager() ");

        try
        {
            // Exceptions from getInstance are swallowed; chatService then stays null until Login
            // assigns it, and the receiver skips its login branch meanwhile.
            if (chatService == null)
            {
                chatService = QBChatService.getInstance();
            }
        }
        catch (Exception e)
        {

        }

        // Registered on the application context; OnDestroy is the only place that unregisters it.
        IntentFilter networkChangeIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        App.GetContext().registerReceiver(networkChangeReceiver, networkChangeIntentFilter);

        viewManager = App.getViewManager();
        videoChatFragment = new VideoChatFragment();
        // ViewManager holds the same fragment instance that StartCall attaches as the video-track
        // listener.
        viewManager.videoChatFragment = videoChatFragment;
        clientSessionCallBack = App.getClientSessionCallBack();
        // The previous callback is removed from the RTC client before it is destroyed, so the
        // client no longer calls into a destroyed object; failures here are ignored.
        if (clientSessionCallBack != null)
        {
            try
            {
                Log.d("APP_QB", "VideoChatManager() clientSessionCallBack!=null ");
                QBRTCClient.getInstance(App.GetContext()).removeSessionsCallbacksListener(clientSessionCallBack);
                clientSessionCallBack.OnDestroy();
                clientSessionCallBack = null;
            }
            catch (Exception e)
            {

            }
        }

        Log.d("APP_QB", "VideoChatManager() new ClientSessionCallBack() ");
        clientSessionCallBack = new ClientSessionCallBack();
        App.setClientSessionCallBack(clientSessionCallBack);
    }

    @Override
    public void signalingCreated(QBSignaling qbSignaling, boolean createdLocally) {
        Log.e("yb", "signalingCreated");
        // Only remotely created signaling is handed to the RTC client; locally created signaling
        // is not added here.
        if (!createdLocally) {
            QBRTCClient.getInstance(App.GetContext()).addSignaling((QBWebRTCSignaling) qbSignaling);
        }
    }

    /**
     * True only when the chat service exists, is logged in, and the last connectivity broadcast
     * reported a network.
     */
    public static boolean isInternetConnected() {
        boolean is_connected = chatService != null && chatService.isLoggedIn() && isInternetConnected;
        Log.e("yoob", "is_connected = " + is_connected);
        return is_connected;
    }

    /**
     * Logs in without a callback; any callBack_ stored by an earlier call stays in place and is
     * notified on success.
     */
    public void Login() {
        Login(null);
    }

    /**
     * A non-null callback replaces the stored one. When already logged in, it only hides the
     * spinner and reports success; otherwise it shows the spinner, creates an auth session with
     * the stored id and password, and logs into chat as the same user.
     */
    public void Login(CallBack_ callBack_) {
        if (callBack_ != null) {
            this.callBack_ = callBack_;
        }
        Log.d("APP_QB", "VideoChatManager  Login ");
        if (chatService != null && chatService.isLoggedIn()) {
            App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));
            if (callBack_ != null)
                this.callBack_.onSuccess("logged in already");
            return;
        }

        Log.e("APP_QB", "VideoChatManger LOGIN() progress ACTION_SHOW_SPPINER");
        App.GetContext().sendBroadcast(new Intent("ACTION_SHOW_SPPINER"));
        isTryLogin = true;

        Log.e("yoob", "VideoChatManger LOGIN()");

        Log.e("APP_QB", "VideoChatManger LOGIN() LOGINtest \nLocalData.GetQBId(): " + LocalData.GetQBId());

        // The session response supplies the numeric user id, which is set on this object before
        // chat login.
        muser = new QBUser(LocalData.GetQBId(), LocalData.GetQBPassword());

        QBAuth.createSession(muser).performAsync(new QBEntityCallback<QBSession>() {

            @Override
            public void onSuccess(QBSession session, Bundle params) {
                muser.setId(session.getUserId());
                Log.e("yoob", "nbTest createSession onSuccess SetQBLogin: " + session.getUserId());
                LocalData.SetQBLogin(session.getUserId());

                // login to Chat
                chatService = QBChatService.getInstance();

                chatService.login(muser, new QBEntityCallback<QBUser>() {
                    @Override
                    public void onSuccess(QBUser qbUser, Bundle params) {
                        Log.e("APP_QB", "chatServiceon.login Success isLoggedIn = " + chatService.isLoggedIn());
                        Log.e("yoob", "onSuccess isLoggedIn = " + chatService.isLoggedIn());
                        isLoginCalled = false;
                        try {
                            // If listener setup throws, the error is only logged and
                            // onLoginSuccess still registers the signaling and RTC listeners.
                            OnLoginForChat();
                        } catch (SmackException.NotLoggedInException e) {
                            Log.e("APP_QB", "ex chatService login error " + e.getMessage());
                            Log.e("yoob", "ex chatService login error " + e.getMessage());
                            e.printStackTrace();
                        }
                        onLoginSuccess();

                        Intent intent = new Intent("ACTION_LOGIN_SUCCESS");
                        intent.putExtra("err", false);
                        App.GetContext().sendBroadcast(intent);
                        App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));
                    }

                    @Override
                    public void onError(QBResponseException error) {
                        Log.e("yoob", "chatService login error " + error, error);
                        isLoginCalled = false;
                        // An error whose text contains "logged" is treated as an existing login
                        // and continues as on success. If listener setup then throws, the attempt
                        // is reported as a login error instead.
                        if (error.toString().contains("logged")) {
                            try {
                                OnLoginForChat();
                            } catch (SmackException.NotLoggedInException e) {
                                isTryLogin = false;
                                SendErrorLogin();
                                Log.e("yoob", "ex chatService login error " + error.getMessage());
                                error.printStackTrace();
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

            @Override
            public void onError(QBResponseException error) {
                // A session-creation failure clears both flags and broadcasts
                // ACTION_ERROR_LOGIN_QUICK_BLOX; no chat login is attempted.
                isTryLogin = false;
                isLoginCalled = false;
                Log.e("yoob", "createSession login  error " + error, error);
                SendErrorLogin();
            }
        });
    }

    @SuppressLint("NewApi")
    void onLoginSuccess() {
        isTryLogin = false;
        QBChatService.getInstance().getVideoChatWebRTCSignalingManager().addSignalingManagerListener(VideoChatManager_n.this);
        QBRTCClient.getInstance(App.GetContext()).addSessionCallbacksListener(clientSessionCallBack);

        Log.d("APP_QB", "onLoginSuccess to--> keepQuickbloxAliveSet");

        App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));
        Intent intent = new Intent("ACTION_LOGIN_SUCCESS");
        intent.putExtra("err", false);
        App.GetContext().sendBroadcast(intent);
        App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));
        QBChatService.getInstance();
        QBChatService.setDefaultAutoSendPresenceInterval(60);
        // just to set keep qb alive
        QBChatService.ConfigurationBuilder conf = new QBChatService.ConfigurationBuilder();
        conf.setKeepAlive(true);

        QBChatService.setConfigurationBuilder(conf);
        // With reconnection allowed, the service can restore a dropped connection without going
        // through Login again.
        QBChatService.getInstance().setReconnectionAllowed(true);
        QBRTCClient.getInstance(App.GetContext()).prepareToProcessCalls();

        initPingListener();
        if (callBack_ != null)
            callBack_.onSuccess("looged in");
    }

    ////////// Ping Chat Server  ////////////////////////
    private void initPingListener() {
        Log.d("APP_QB", "VideoChatManager initPingListener qbConfig start ");

        // Creates the ping alarm manager for the app context and adds a listener that only logs
        // failed pings.
        ChatPingAlarmManager.onCreate(App.GetContext());
        ChatPingAlarmManager pingAlarmManager = ChatPingAlarmManager.getInstanceFor();
        PingFailedListener listener = new PingFailedListener() {
            @Override
            public void pingFailed() {
                Log.d("APP_QB", "VideoChatManager initPingListener qbConfig pingFailed " +
                        "Ping chat server failed");
            }
        };

        pingAlarmManager.addPingListener(listener);
    }

    ////////////  START CALL FOR FOLLOW ME  ///////////////
    private void StartCallFollowMe(String login, int sec) {
        // Sends a push to the login, then resolves it to a user id with the blocking perform().
        // The id is stored as the current remote id before StartCall; any failure is only logged.
        App.toast(videoChatFragment.getActivity(), "StartCallFollowMe ");
        try {
            ApiNetwork.SendPushNotification(login, "1");

            QBUser qbUser = QBUsers.getUserByLogin(login).perform();

            int qbid = qbUser.getId();
            Log.e("APP_QB", "folloeMe StartCallFollowMe to-->StartCall & SendPushNotification I_GCM_ACTION_CALL_ASK: QBid" + qbid);
            ClientSessionCallBack.CurrentQBId = String.valueOf(qbid);
            StartCall(qbid, sec);

        } catch (QBResponseException error) {
            Log.e("APP_QB", "folloeMe StartCallFollowMe error 1", error);
            error.printStackTrace();
        } catch (Exception e) {
            Log.e("APP_QB", "folloeMe StartCallFollowMe error 2", e);
            e.printStackTrace();
        }
    }


    ////////////  START CALL  ///////////////
    public void StartCall(int qbid, int sec) {

        // Starts an outgoing video call to one user. A current session first sends a
        // follow-me-hangup message to its caller; the new session is then made current, given the
        // app's session callback and the fragment as track listener, and started with the user
        // info.
        try {
            Log.e("APP_QB", "folloeMe StartCall");
            if (clientSessionCallBack.CurrentSession != null) {
                // SendMessage sets RemoteId; it keeps the new call's value
                int remoteId = this.RemoteId;
                SendMessage(clientSessionCallBack.CurrentSession.getCallerID(), "start", MESSAGE_FOLLOW_ME_HUNGUP);
                this.RemoteId = remoteId;
            }
            QBRTCSession newSession;
            //Call By ID
            QBRTCTypes.QBConferenceType conferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO;
            List<Integer> opponentsIds = new ArrayList<>();
            opponentsIds.add(qbid);
            Map<String, String> userInfo = new HashMap<>();
            userInfo.put("user", LocalData.GetQBId());
            // Joins "2", the ring seconds, the local id and the full name with underscores; for
            // example, sec 60, id "42" and name "Ann Lee" give "2_60_42_Ann Lee".
            userInfo.put("type", "2_" + sec + "_" + LocalData.GetQBId() + "_" + LocalData.GetName() + " " + LocalData.GetLastName());

            newSession = QBRTCClient.getInstance(App.GetContext()).createNewSessionWithOpponents(opponentsIds, conferenceType);

            clientSessionCallBack.CurrentSession = newSession;
            newSession.addSessionCallbacksListener(App.getClientSessionCallBack());
            newSession.addVideoTrackCallbacksListener(videoChatFragment);
            newSession.startCall(userInfo);
            App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));
            clientSessionCallBack.ShowMessage("Call Send");
        } catch (Exception ex) {
            App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));
            clientSessionCallBack.ShowMessage(ex.getMessage());
        }

    }


    /**
     * Creates a fresh auth session, looks the user up by login, records its login and id as the
     * remote party, then calls the int overload. Either error broadcasts a login error; only a
     * lookup error also hides the spinner.
     */
    public void StartCall(final QBUser qbUser, final int sec) {
        QBAuth.createSession().performAsync(new QBEntityCallback<QBSession>() {

            @Override
            public void onSuccess(QBSession session, Bundle params) {


                QBUsers.getUserByLogin(qbUser.getLogin()).performAsync(new QBEntityCallback<QBUser>() {
                    @Override
                    public void onSuccess(QBUser qbUser, Bundle params) {
                        RemoteLogin = qbUser.getLogin();
                        RemoteId = qbUser.getId();
                        StartCall(RemoteId, sec);
                    }

                    @Override
                    public void onError(QBResponseException error) {
                        SendErrorLogin();
                        App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));
                    }
                });
            }

            @Override
            public void onError(QBResponseException error) {
                SendErrorLogin();
            }
        });

    }

    void SendErrorLogin() {
        Intent intent = new Intent("ACTION_ERROR_LOGIN_QUICK_BLOX");
        App.GetContext().sendBroadcast(intent);
    }

    void ShowToastMessage(String ms) {
        // Lets background callbacks raise toasts by posting the text to handleToast's thread.
        handleToast.obtainMessage(0, ms).sendToTarget();
    }

    /**
     * Builds the incoming-message listener and swaps the private-chat-manager listener for a new
     * one. The new listener attaches the message listener to each remotely created chat; chats
     * created here get it in SendMessage instead.
     */
    private void OnLoginForChat() throws SmackException.NotLoggedInException {
        Log.e("APP_QB", "processMessage privateChatMessageListener OnLoginForChat  ");
        // Dispatches incoming private chat messages by their "start" property
        privateChatMessageListener = new QBMessageListener() {
            @Override
            public void processMessage(QBChat qbChat, final QBChatMessage chatMessage) {
                Log.e("APP_QB", "followMe privateChatMessageListener processMessage json: " + chatMessage.toString());
                String key = "", originMessage = "";

                Log.e("APP_QB", "followMe privateChatMessageListener processMessageIn json: " + chatMessage.toString());

                // A missing "start" property leaves the key empty, which matches no code and falls
                // through to the IOnMassage handler as plain text.
                if (chatMessage.getProperties().containsKey("start"))
                    originMessage = (String) chatMessage.getProperties().get("start");
                key = originMessage;
                // Keys handled in this chain are not excluded from the second chain below, so they
                // also reach its final else and the IOnMassage handler.
                if (key.equals(MESSAGE_LINE_BUSY)) {
                    App.GetContext().sendBroadcast(new Intent("ACTION_NOTIFY_LINE_BUSY"));
                } else if (key.equals(MESSAGE_OPEN_DOOR_RESPONSE)) {
                    App.GetContext().sendBroadcast(new Intent("ACTION_DOOR_OPEN_RESPONSE"));
                } else if (key.equals(MESSAGE_OPEN_DOOR_RESPONSE_2)) {
                    App.GetContext().sendBroadcast(new Intent("ACTION_DOOR_OPEN_RESPONSE_2"));
                } else if (key.equals(MESSAGE_LOAD_IMAGE)) {
                    Log.d("APP_QB", "privateChatMessageListener LoadImageTest processMessage to--> SetIsNeedToLoadImage () json: " + chatMessage.toString());
                    LocalData.SetIsNeedToLoadImage();
                    App.GetContext().sendBroadcast(new Intent("ACTION_LOAD_IMAGE"));
                } else if (key.equals(MESSAGE_MONITOR_CALL)) {
                    Log.e("yoob", chatMessage.isDelayed() + " com.seldelio.intercomclient.ACTION_MONITOR_CALL");
                    // Only live messages raise the monitor broadcast; delayed ones are logged and
                    // dropped.
                    if (!chatMessage.isDelayed()) {
                        Intent intent = new Intent("com.seldelio.intercomclient.ACTION_MONITOR_CALL");
                        intent.putExtra("Alert", (String) chatMessage.getProperties().get("data"));
                        App.GetContext().sendBroadcast(intent);
                    }
                } else if (key.equals(MESSAGE_STOP_RING)) {

                    String callId = "";
                    if (chatMessage.getProperties().containsKey("callId"))
                        callId = (String) chatMessage.getProperties().get("callId");

                    Log.d("SendMessage", "VideoChatManager onHandleIntent  videoChatManger.callId: " + VideoChatManager_n.callId);
                    App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));
                    // The ring stops when no call id is tracked or the message's callId matches; a
                    // message without callId matches only an empty tracked id.
                    if (VideoChatManager_n.callId == null || VideoChatManager_n.callId.equals(callId)) {
                        Intent intent = new Intent("ACTION_STOP_RING");
                        App.GetContext().sendBroadcast(intent);
                    }
                }

                // A chat request is accepted when no current remote id is set or it comes from
                // that same id. Any other sender gets MESSAGE_LINE_BUSY and nothing else happens,
                // and that reply also overwrites RemoteId.
                if (key.equals(MESSAGE_ACTIVE_CHAT)) {
                    if (ClientSessionCallBack.CurrentQBId.equals("")) {
                        ClientSessionCallBack.CurrentQBId = (String) chatMessage.getProperties().get("qbid");
                        Log.e("yooob", "key : if 1 " + key);
                    } else if(!ClientSessionCallBack.CurrentQBId.equals(chatMessage.getProperties().get("qbid")))
                    {
                        // line is busy - answer with line busy
                        Log.d("yooob", "callTestt 1 to--> MESSAGE_LINE_BUSY  chatMessage.getProperties().get(\"qbid\"): " + (String) chatMessage.getProperties().get("qbid") + " ClientSessionCallBack.CurrentQBId: " + ClientSessionCallBack.CurrentQBId);
                        SendMessage(chatMessage.getSenderId(), "start", MESSAGE_LINE_BUSY);
                        return;
                    }
                    Log.d("chatTest", "key : if 3 " + key);
                    SendMessageStopRing(chatMessage.getSenderId());
                    // Accepting stops the ring for the sender, then opens the chat view with the
                    // sender's id and the "name" property.
                    viewManager.GoToChatFragment(chatMessage.getSenderId(), (String) chatMessage.getProperties().get("name"));
                } else if (key.equals(MESSAGE_CLOSE_CHAT)) {
                    viewManager.GoToMainPage();
                } else if (key.contains(MESSAGE_FOLLOW_ME)) {
                    // The text after the first "17_" is parsed with Integer.valueOf for the log,
                    // so a non-numeric login throws here before StartCallFollowMe runs with a
                    // 60-second ring.
                    Log.e("APP_QB", "folloeMe recived MESSAGE_FOLLOW_ME  to--> StartCallFollowMe " + Integer.valueOf(key.split(MESSAGE_FOLLOW_ME)[1]));
                    StartCallFollowMe(String.valueOf(key.split(MESSAGE_FOLLOW_ME)[1]), 60);

                } else {
                    Log.e("APP_QB", "privateChatMessageListener processMessage else to--> OnMessage.OnMessage(mymessage):   (OnMessage != null); " + (OnMessage != null));
                    MyMessage mymessage = new MyMessage();
                    mymessage.isIncoming = true;

                    mymessage.Message = chatMessage.getBody();

                    if (OnMessage != null) {
                        OnMessage.OnMessage(mymessage);
                    }
                }

            }

            @Override
            public void processError(QBChat qbChat, QBChatException e, final QBChatMessage chatMessage) {
                Log.e("SendMessageCallId", "followMe videoChatManager quickblox SendMessageTest recive originMessage " + (String) chatMessage.getProperties().get("start") + " ERROR: " + e);


            }

        };


        // Removing the old manager listener first keeps repeated logins from stacking chat-created
        // listeners on the manager.
        if (privateChatManager != null)
            privateChatManager.removePrivateChatManagerListener(privateChatManagerListener);
        privateChatManagerListener = new QBPrivateChatManagerListener() {
            @Override
            public void chatCreated(final QBPrivateChat privateChat, final boolean createdLocally) {
                if (!createdLocally) {
                    privateChat.addMessageListener(privateChatMessageListener);
                }
            }
        };

        privateChatManager = QBChatService.getInstance().getPrivateChatManager();
        privateChatManager.addPrivateChatManagerListener(privateChatManagerListener);


    }

    public void SendMessageStopRing(String remote_id) {
        // Does nothing.
    }

    /**
     * Converts the numeric id to a string and delegates to the String overload.
     */
    public void SendMessageStopRing(Integer qbId) {
        SendMessageStopRing(String.valueOf(qbId));
    }


    /**
     * Sends a plain text message with "start" set to "0", which matches no code on the receiving
     * side, so it reaches IOnMassage there. Reuses or creates the chat with the shared listener,
     * echoes the text as outgoing, and swallows exceptions.
     */
    public void SendMessage(String text, int qb) {
        try {
            QBChatMessage p = new QBChatMessage();
            p.setBody(text);
            p.setProperty("start", "0");
            QBPrivateChat privateChat = privateChatManager.getChat(qb);
            if (privateChat == null) {
                privateChat = privateChatManager.createChat(qb, privateChatMessageListener);
            }
            privateChat.sendMessage(p);
            MyMessage mymessage = new MyMessage();
            mymessage.isIncoming = false;
            mymessage.Message = text;
            OnMessage.OnMessage(mymessage);


        } catch (Exception ex) {
        }
    }


    /**
     * Sends an empty-body control message with key set to message, plus the local full name and
     * id, which the receiver reads as "name" and "qbid". Any exception, such as privateChatManager
     * still being null before login, is swallowed.
     */
    public void SendMessage(int qb, String key, String message) {
        try {
            RemoteId = qb;
            QBChatMessage p = new QBChatMessage();
            p.setBody("");
            p.setProperty(key, message);
            p.setProperty("name", LocalData.GetName() + " " + LocalData.GetLastName());
            p.setProperty("qbid", LocalData.GetQBId());
            QBPrivateChat privateChat = privateChatManager.getChat(qb);
            if (privateChat == null) {
                privateChat = privateChatManager.createChat(qb, privateChatMessageListener);
            }
            privateChat.sendMessage(p);
            MyMessage mymessage = new MyMessage();
            mymessage.isIncoming = false;
            mymessage.Message = "";


        } catch (Exception ex) {
        }
    }

    public static EnumCallerType GetCallerType() {
        return TypeCaller;
    }

    public static void SetTypeCaller(EnumCallerType type) {
        TypeCaller = type;
    }

    /**
     * When logged in, logs out asynchronously and destroys the service on success, then removes
     * the chat, signaling and RTC listeners and destroys the session callback. One catch covers
     * everything, so an earlier exception skips unregistering the receiver.
     */
    public void OnDestroy() {

        Log.d("appError", "OnDestroy");
        try {
            if (QBChatService.getInstance().isLoggedIn())
            {
                QBChatService.getInstance().logout(new QBEntityCallback() {
                    @Override
                    public void onSuccess(Object o, Bundle bundle) {
                        chatService.destroy();
                    }


                    @Override
                    public void onError(QBResponseException e) {

                    }
                });
                if (privateChatManager != null && privateChatManagerListener != null)
                    privateChatManager.removePrivateChatManagerListener(privateChatManagerListener);
                QBChatService.getInstance().getVideoChatWebRTCSignalingManager().removeSignalingManagerListener(VideoChatManager_n.this);
                QBRTCClient.getInstance(App.GetContext()).removeSessionsCallbacksListener(clientSessionCallBack);
                if ( clientSessionCallBack!=null)
                {
                    clientSessionCallBack.OnDestroy();
                }

            }
            App.GetContext().unregisterReceiver(networkChangeReceiver);
        } catch (Exception ex) {
            Log.e("yoob", "Error ondestroyQB " + ex.getMessage());
        }
    }


    /**
     * Calls Login every 1,800,000 ms (30 minutes) while mIsRun stays true; Login returns early if
     * already logged in, and an interrupt only cuts the current sleep short.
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
                    if (mIsRun) {
                        Login();
                    }
                }
            }
        };
        mThreadForCheckLogin.start();
    }
}
