/*
 * Manages a QuickBlox chat and WebRTC video-call connection for the intercom client: it logs in
 * with credentials from LocalData, registers signaling, session and system-message listeners, and
 * reacts to network changes by logging in again or opening the no-connection screen. Control codes
 * travel in a chat message's "start" property. Incoming codes become app broadcasts, screen
 * changes or outgoing calls, and the SendMessage overloads build outgoing ones. Calls go through
 * StartCall, which creates a QBRTCSession and stores it on the shared ClientSessionCallBack. The
 * chat service, callId, caller type and connectivity flag are static and shared by all instances,
 * and sending needs the system-message manager that login sets up.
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
import com.quickblox.chat.QBSignaling;
import com.quickblox.chat.QBSystemMessagesManager;
import com.quickblox.chat.QBWebRTCSignaling;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBSystemMessageListener;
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

public class VideoChatManager_system_message implements QBVideoChatSignalingManagerListener  {

    /**
     * Receives incoming messages that carry no handled code, and also the echo of text sent by
     * SendMessage(String, int).
     */
    public static IOnMassage OnMessage;
    /**
     * Id of the current call; a MESSAGE_STOP_RING message stops ringing only when this is null or
     * equals the message's callId property.
     */
    public static String callId = null;
    public static String calldId = null;

    /**
     * Codes are sent and matched as the value of the "start" property. The receiver compares them
     * with equals, except MESSAGE_FOLLOW_ME, which it matches with contains and which carries a
     * login after it.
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
    public static final String MESSAGE_LOAD_IMAGE = "13";
    public static final String MESSAGE_MONITOR_CALL = "14";
    public static final String MESSAGE_STOP_RING = "15";
    public static final String MESSAGE_FOLLOW_ME_HUNGUP = "18";
    public static final String MESSAGE_FOLLOW_ME = "17_";
    public static final String MESSGAE_CALL_TO_DOORMAN = "MESSGAE_CALL_TO_DOORMAN";
    /**
     * Static, so all instances share it; it stays null until SetTypeCaller runs.
     */
    private static EnumCallerType TypeCaller;


    /**
     * Static so every instance shares one chat connection; the constructor fills it in, and Login
     * assigns it again after a session is created.
     */
    private static QBChatService chatService;
    ScheduledExecutorService exec;
    ScheduledFuture<?> scheduledFuture;
    private ViewManager viewManager;

    ClientSessionCallBack clientSessionCallBack;
    VideoChatFragment videoChatFragment;
    CallBack_ callBack_;

    public int RemoteId;
    public String RemoteLogin;

    /**
     * Guards network-triggered logins so a burst of connectivity broadcasts starts only one; each
     * callback of the login attempt resets it to false.
     */
    protected boolean isLoginCalled = false;
    /**
     * A compile-time String constant is interned, so every instance synchronizes on the same
     * object.
     */
    protected static final String LOCKER_NETWORK_CHANGE_LOGIN = "LOCKER_NETWORK_CHANGE_LOGIN";

    QBSystemMessageListener systemMessageListener;
    QBSystemMessagesManager systemMessagesManager;

    /**
     * Written only by networkChangeReceiver; it stays false until the first connectivity broadcast
     * arrives.
     */
    public static boolean isInternetConnected = false;

    QBUser muser;

    /**
     * All three conditions must hold, so Wi-Fi connected with the chat logged out returns false.
     */
    public static boolean isInternetConnected() {
        boolean is_connected = chatService != null && chatService.isLoggedIn() && isInternetConnected;
        Log.e("yoob", "is_connected = " + is_connected);
        return is_connected;
    }

    /**
     * Runs on every connectivity change. The device counts as online when either the Wi-Fi or the
     * mobile network reports connected, and a null NetworkInfo counts as not connected.
     */
    BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            boolean ifNetworkWifiOK = wifiNetwork != null && wifiNetwork.isConnected();
            boolean ifNetworkMobileOK = mobileNetwork != null && mobileNetwork.isConnected();
            isInternetConnected = ifNetworkMobileOK || ifNetworkWifiOK;

            Log.e("yoob", "onReceive network cahnge isConnected" + isInternetConnected);

            if (isInternetConnected) {
                App.setConnectionState(3);
                // Logs in again only when a chat service exists but has lost its login and the app
                // state is UNKNOWN; the synchronized block plus isLoginCalled keeps concurrent
                // broadcasts from each starting a login.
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

                App.setConnectionState(2);

                // FLAG_ACTIVITY_NEW_TASK is needed because the receiver is registered on the
                // application context, which is not an activity; CLEAR_TOP closes activities above
                // an existing NoConnectionActivity in the task.
                Intent toNoConn = new Intent(context, NoConnectionActivity.class);
                toNoConn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                toNoConn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(toNoConn);
            }
        }
    };

    /**
     * True while a login attempt is in flight; it is cleared when the attempt succeeds or fails.
     */
    boolean isTryLogin = false;

    /**
     * Registers the connectivity receiver, creates the video fragment shared through the
     * ViewManager, and replaces any ClientSessionCallBack left by an earlier instance. The old
     * callback is detached from QBRTCClient and destroyed before a fresh one is stored in App, and
     * a failure while detaching does not stop construction.
     */
    public VideoChatManager_system_message() {
        Log.d("zionError", "VideoChatManager() ");
        try {
            if (chatService == null) {
                chatService = QBChatService.getInstance();
            }
        } catch (Exception e) {
        }

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        App.GetContext().registerReceiver(networkChangeReceiver, intentFilter);

        viewManager = App.getViewManager();
        videoChatFragment = new VideoChatFragment();
        viewManager.videoChatFragment = videoChatFragment;

        clientSessionCallBack = App.getClientSessionCallBack();
        if (clientSessionCallBack != null) {
            try {
                Log.d("YOSI_QB", "VideoChatManager() clientSessionCallBack!=null ");
                QBRTCClient.getInstance(App.GetContext()).removeSessionsCallbacksListener(clientSessionCallBack);
                clientSessionCallBack.OnDestroy();
                clientSessionCallBack = null;
            } catch (Exception ex) {

            }
        }
        Log.d("YOSI_QB", "VideoChatManager() new ClientSessionCallBack() ");
        clientSessionCallBack = new ClientSessionCallBack();
        App.setClientSessionCallBack(clientSessionCallBack);
    }

    /**
     * Only signaling created by a remote peer is handed to QBRTCClient, which wires incoming calls
     * into the WebRTC client; this method leaves locally created signaling alone.
     */
    @Override
    public void signalingCreated(QBSignaling qbSignaling, boolean createdLocally) {
        Log.e("yb", "signalingCreated");
        if (!createdLocally) {
            QBRTCClient.getInstance(App.GetContext()).addSignaling((QBWebRTCSignaling) qbSignaling);
        }
    }

    public void Login() {
        Login(null);
    }

    /**
     * Starts an asynchronous two-step login: it creates a REST session with the stored QuickBlox
     * id and password, then logs the chat service in with the same user. A non-null callBack_
     * replaces the stored callback, which onLoginSuccess notifies; a null argument keeps any
     * earlier one. When chat is already logged in it returns at once and notifies only when a
     * callback was passed in. The UI follows progress through ACTION_SHOW_SPPINER and
     * ACTION_HIDE_SPPINER broadcasts.
     */
    public void Login(CallBack_ callBack_) {

        if (callBack_ != null)
            this.callBack_ = callBack_;

        Log.d("YOSI_QB", "VideoChatManager  Login ");

        if (chatService != null && chatService.isLoggedIn()) {
            App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));
            if (callBack_ != null)
                this.callBack_.onSuccess("logged in already");
            return;
        }
        Log.e("YOSI_QB", "VideoChatManger LOGIN() progress ACTION_SHOW_SPPINER");
        App.GetContext().sendBroadcast(new Intent("ACTION_SHOW_SPPINER"));

        isTryLogin = true;
        Log.e("yoob", "VideoChatManger LOGIN()");
        final String LOGIN = LocalData.GetQBId();
        final String PASSWORD = LocalData.GetQBPassword();
        Log.e("YOSI_QB", "VideoChatManger LOGIN() LOGINtest \nLocalData.GetQBId(): " + LocalData.GetQBId());

        muser = new QBUser(LOGIN, PASSWORD);

        QBAuth.createSession(muser).performAsync(new QBEntityCallback<QBSession>() {
            public void onSuccess(QBSession qbsession, Bundle params) {

                // The chat login uses this QBUser, so the server-side user id from the session is
                // set on it and also stored through LocalData.SetQBLogin.
                muser.setId(qbsession.getUserId());
                Log.e("yoob", "nbTest createSession onSuccess SetQBLogin: " + qbsession.getUserId());
                LocalData.SetQBLogin(qbsession.getUserId());

                chatService = QBChatService.getInstance();
                chatService.login(muser, new QBEntityCallback<QBUser>() {
                    @Override
                    public void onSuccess(QBUser qbUser, Bundle params) {
                        Log.e("YOSI_QB", "chatServiceon.login Success isLoggedIn = " + chatService.isLoggedIn());

                        Log.e("yoob", "onSuccess isLoggedIn = " + chatService.isLoggedIn());
                        isLoginCalled = false;
                        try {
                            // The system-message listener is attached before onLoginSuccess, so
                            // control messages are handled from the moment signaling is set up; a
                            // NotLoggedInException here is only logged and setup continues.
                            OnLoginForChat();
                        } catch (SmackException.NotLoggedInException e) {
                            Log.e("YOSI_QB", "ex chatService login error " + e.getMessage());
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
                    public void onError(QBResponseException e) {

                        Log.e("yoob", "chatService login error " + e, e);
                        isLoginCalled = false;
                        // An error whose text contains "logged" is treated as an existing chat
                        // login, so the same setup runs as on success; if the listener cannot be
                        // attached, the attempt ends with ACTION_ERROR_LOGIN_QUICK_BLOX.
                        if (e.toString().contains("logged")) {
                            try {
                                OnLoginForChat();
                            } catch (SmackException.NotLoggedInException e1) {
                                isTryLogin = false;
                                SendErrorLogin();
                                Log.e("yoob", "ex chatService login error " + e.getMessage());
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

            // Session creation failed, so the chat login is never tried; both flags are cleared so
            // a later network change or the timer thread can try again.
            public void onError(QBResponseException e) {
                isTryLogin = false;
                isLoginCalled = false;
                Log.e("yoob", "createSession login  error " + e, e);

                SendErrorLogin();
            }
        });
    }

    /**
     * Connects the logged-in chat to calling. This object receives signaling creation and
     * clientSessionCallBack receives session events. Presence is sent every 60 seconds, keep-alive
     * and reconnection are turned on, and QBRTCClient starts processing calls. The stored callback
     * is notified last, after the ping listener is installed.
     */
    @SuppressLint("NewApi")
    void onLoginSuccess() {
        isTryLogin = false;

        QBChatService.getInstance().getVideoChatWebRTCSignalingManager().addSignalingManagerListener(this);
        QBRTCClient.getInstance(App.GetContext()).addSessionCallbacksListener(clientSessionCallBack);

        Log.d("YOSI_QB", "onLoginSuccess to--> keepQuickbloxAliveSet");

        App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));

        Intent intent = new Intent("ACTION_LOGIN_SUCCESS");
        intent.putExtra("err", false);
        App.GetContext().sendBroadcast(intent);

        App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));

        QBChatService.getInstance().setDefaultAutoSendPresenceInterval(60);
        QBChatService.ConfigurationBuilder configurationBuilder = new QBChatService.ConfigurationBuilder();
        configurationBuilder.setKeepAlive(true);
        QBChatService.setConfigurationBuilder(configurationBuilder);
        QBChatService.getInstance().setReconnectionAllowed(true);

        // Comes after the listener registrations above, so sessions delivered once call processing
        // starts already reach clientSessionCallBack.
        QBRTCClient.getInstance(App.GetContext()).prepareToProcessCalls();

        initPingListener();
        if (callBack_ != null)
            this.callBack_.onSuccess("looged in");

    }

    /**
     * ChatPingAlarmManager is set up with the app context before getInstanceFor is used; a failed
     * ping is only logged and starts no reconnect here.
     */
    private void initPingListener() {
        Log.d("YOSI_QB", "VideoChatManager initPingListener qbConfig start ");

        ChatPingAlarmManager.onCreate(App.GetContext());
        ChatPingAlarmManager.getInstanceFor().addPingListener(new PingFailedListener() {
            @Override
            public void pingFailed() {
                Log.d("YOSI_QB", "VideoChatManager initPingListener qbConfig pingFailed Ping chat server failed");
            }
        });
    }

    /**
     * Handles a follow-me request. It notifies the callee by push, resolves the callee's QuickBlox
     * id from the login, and records it as CurrentQBId so later MESSAGE_ACTIVE_CHAT checks treat
     * it as the current peer. It then places a call. getUserByLogin(...).perform() is synchronous
     * and blocks the thread that delivered the system message until the lookup returns; any
     * failure is logged and no call is placed.
     */
    private void StartCallFollowMe(String QBLogin, int duration){
        App.toast(videoChatFragment.getActivity(),"StartCallFollowMe ");

        try {
            // send push notification to callee
            ApiNetwork.SendPushNotification(QBLogin, "1");

            QBUser user = QBUsers.getUserByLogin(QBLogin).perform();
            int id = user.getId();
            Log.e("YOSI_QB", "folloeMe StartCallFollowMe to-->StartCall & SendPushNotification I_GCM_ACTION_CALL_ASK: QBid" + id);
            ClientSessionCallBack.CurrentQBId = String.valueOf(id);
            StartCall(id, duration);
        } catch (QBResponseException e) {
            Log.e("YOSI_QB", "folloeMe StartCallFollowMe error 1", e);
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("YOSI_QB", "folloeMe StartCallFollowMe error 2", e);

            e.printStackTrace();
        }
    }

    /**
     * Places an outgoing video call to one opponent; if a session is already current, its caller
     * is first sent MESSAGE_FOLLOW_ME_HUNGUP. userInfo carries the caller id and a "type" string
     * built as "2_" + duration + "_" + id + "_" + full name, so duration 60, stored id "100", name
     * "A" and last name "B" give "2_60_100_A B". Any exception hides the spinner and shows the
     * exception's message.
     */
    public void StartCall(int qbId, int duration) {

        try {
            Log.e("YOSI_QB", "folloeMe StartCall");
            if (clientSessionCallBack.CurrentSession != null) {
                // SendMessage sets RemoteId; it keeps the new call's value
                int remoteId = this.RemoteId;
                SendMessage(clientSessionCallBack.CurrentSession.getCallerID(), "start", VideoChatManager_system_message.MESSAGE_FOLLOW_ME_HUNGUP);
                this.RemoteId = remoteId;
            }

            QBRTCTypes.QBConferenceType conferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO;
            List<Integer> opponentsList = new ArrayList<>();
            opponentsList.add(qbId);

            //StartCalling
            Map<String, String> userInfo = new HashMap<>();
            userInfo.put("user", LocalData.GetQBId());
            userInfo.put("type", "2_" + duration + "_" + LocalData.GetQBId() + "_" + LocalData.GetName() + " " + LocalData.GetLastName());
            QBRTCSession newSessionWithOpponents = QBRTCClient.getInstance(App.GetContext()).createNewSessionWithOpponents(opponentsList, conferenceType);

            // Stored before startCall so session callbacks fired during call setup can find the
            // new session as current.
            clientSessionCallBack.CurrentSession = newSessionWithOpponents;
            newSessionWithOpponents.addSessionCallbacksListener(App.getClientSessionCallBack());
            newSessionWithOpponents.addVideoTrackCallbacksListener(videoChatFragment);
            newSessionWithOpponents.startCall(userInfo);


            App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));

            clientSessionCallBack.ShowMessage("Call Send");
        } catch (Exception ex) {
            App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));
            clientSessionCallBack.ShowMessage(ex.getMessage());
        }
    }

    /**
     * Resolves a user by login, then dials through StartCall(int, int). It first creates a session
     * without credentials, and RemoteLogin and RemoteId are set from the found user before
     * dialing. A failed lookup also hides the spinner, while a failed session only broadcasts the
     * login error.
     */
    public void StartCall(final QBUser qbuser, final int dur) {
        //get token
        // get user from quickBlox

        QBAuth.createSession().performAsync(new QBEntityCallback<QBSession>() {
            public void onSuccess(QBSession qbsession, Bundle params) {
                QBUsers.getUserByLogin(qbuser.getLogin()).performAsync(new QBEntityCallback<QBUser>() {
                    public void onSuccess(QBUser user, Bundle params) {
                        RemoteLogin = user.getLogin();
                        RemoteId = user.getId();
                        StartCall(RemoteId, dur);
                    }

                    public void onError(QBResponseException e) {
                        SendErrorLogin();
                        App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));

                    }
                });
            }

            public void onError(QBResponseException e) {
                SendErrorLogin();
            }
        });
    }

    /**
     * Tells the UI that the QuickBlox login or user lookup failed; each failure path of Login and
     * of StartCall(QBUser, int) sends it.
     */
    void SendErrorLogin() {
        Intent intent = new Intent("ACTION_ERROR_LOGIN_QUICK_BLOX");
        App.GetContext().sendBroadcast(intent);
    }

    /**
     * Posts the text to handleToast, so the toast shows on that handler's thread whatever thread
     * calls this.
     */
    void ShowToastMessage(String message) {
        handleToast.obtainMessage(0, message).sendToTarget();
    }

    /**
     * A Handler built without a Looper binds to the Looper of the thread that constructs it, so
     * this manager must be created on a thread that has one, such as the main thread.
     */
    Handler handleToast = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(App.GetContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * systemMessagesManager is assigned only in OnLoginForChat, so sending needs a completed
     * login. When chat is not connected the message is dropped after a stack trace, with no retry
     * and no error to the caller.
     */
    public void SendMessageNew(QBChatMessage chatMessage, int id) {
        chatMessage.setRecipientId(id);
        try {

            systemMessagesManager.sendSystemMessage(chatMessage);

        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends free text with "start" set to "0", which matches none of the receiver's codes, so the
     * other side forwards the body to its OnMessage. The sent text is then echoed to OnMessage as
     * outgoing, and any exception from either step is swallowed.
     */
    public void SendMessage(String message, int id) {
        try {
            QBChatMessage chatMessage = new QBChatMessage();
            chatMessage.setBody(message);
            chatMessage.setProperty("start", "0");
            SendMessageNew(chatMessage, id);

            MyMessage mymessage = new MyMessage();
            mymessage.isIncoming = false;
            mymessage.Message = message;

            OnMessage.OnMessage(mymessage);

        } catch (Exception e) {
        }

    }


    /**
     * Registers the handler for incoming system messages. The listener object is created only once
     * and reused, so a later login registers the same instance again.
     */
    private void OnLoginForChat() throws SmackException.NotLoggedInException {

        Log.e("YOSI_QB", "processMessage privateChatMessageListener OnLoginForChat  ");

        systemMessagesManager = QBChatService.getInstance().getSystemMessagesManager();
        if (systemMessageListener == null)
        systemMessageListener = new QBSystemMessageListener() {
            @Override
            public void processMessage(QBChatMessage chatMessage) {
                Log.e("YOSI_QB", "followMe privateChatMessageListener processMessage json: " + chatMessage.toString());

                Log.e("YOSI_QB", "followMe privateChatMessageListener processMessageIn json: " + chatMessage.toString());
                // A message without a "start" property keeps the empty key, matches no code and
                // ends in the final else, which forwards its body.
                String key_message_start = "";
                if (chatMessage.getProperties().containsKey("start")) {
                    key_message_start = (String) chatMessage.getProperties().get("start");
                }


                // request open door busy
                if (key_message_start.equals(MESSAGE_LINE_BUSY)) {

                    App.GetContext().sendBroadcast(new Intent("ACTION_NOTIFY_LINE_BUSY"));
                }
                //set open door result
                else if (key_message_start.equals(MESSAGE_OPEN_DOOR_RESPONSE)) {
                    App.GetContext().sendBroadcast(new Intent("ACTION_DOOR_OPEN_RESPONSE"));
                } else if (key_message_start.equals(MESSAGE_OPEN_DOOR_RESPONSE_2)) {
                    App.GetContext().sendBroadcast(new Intent("ACTION_DOOR_OPEN_RESPONSE_2"));
                } else if (key_message_start.equals(MESSAGE_LOAD_IMAGE)) {
                    Log.d("YOSI_QB", "privateChatMessageListener LoadImageTest processMessage to--> SetIsNeedToLoadImage () json: " + chatMessage.toString());
                    LocalData.SetIsNeedToLoadImage();
                    App.GetContext().sendBroadcast(new Intent("ACTION_LOAD_IMAGE"));
                } else if (key_message_start.equals(MESSAGE_MONITOR_CALL)) {
                    Log.e("yoob", chatMessage.isDelayed() + " com.seldelio.intercomclient.ACTION_MONITOR_CALL");
                    // Messages flagged as delayed are ignored, so an old monitor alert does not
                    // fire late; the "data" property travels as the Alert extra.
                    if (!chatMessage.isDelayed()) {
                        Intent monitor_intent = new Intent("com.seldelio.intercomclient.ACTION_MONITOR_CALL");
                        monitor_intent.putExtra("Alert", (String) chatMessage.getProperties().get("data"));
                        App.GetContext().sendBroadcast(monitor_intent);
                    }
                } else if (key_message_start.equals(MESSAGE_STOP_RING)) {


                    // This local callId shadows the static field. When the property is missing it
                    // stays empty, and ringing then stops only if the static callId is null.
                    String callId = "";

                    if (chatMessage.getProperties().containsKey("callId"))
                        callId = (String) chatMessage.getProperties().get("callId");

                    Log.d("SendMessage", "VideoChatManager onHandleIntent  videoChatManger.callId: " + VideoChatManager_system_message.callId);
                    App.GetContext().sendBroadcast(new Intent("ACTION_HIDE_SPPINER"));

                    if (VideoChatManager_system_message.callId == null
                            || VideoChatManager_system_message.callId.equals(callId)) {
                        Intent dialogIntent = new Intent("ACTION_STOP_RING");
                        App.GetContext().sendBroadcast(dialogIntent);
                    }

                }

                // Accepts a chat only from the current peer. An empty CurrentQBId adopts the
                // sender's qbid, a different qbid gets MESSAGE_LINE_BUSY back and nothing more
                // happens, and a matching one goes on to open the chat. For example, CurrentQBId
                // "7" with incoming qbid "9" sends busy back to the sender.
                if (key_message_start.equals(MESSAGE_ACTIVE_CHAT)) {
                    if (ClientSessionCallBack.CurrentQBId.equals("")) {
                        Log.e("yooob", "key : if 1 " + key_message_start);
                        ClientSessionCallBack.CurrentQBId = (String) chatMessage.getProperties().get("qbid");
                    } else {
                        if (!ClientSessionCallBack.CurrentQBId.equals(chatMessage.getProperties().get("qbid"))) {
                            Log.d("yooob", "callTestt 1 to--> MESSAGE_LINE_BUSY  chatMessage.getProperties().get(\"qbid\"): " + (String) chatMessage.getProperties().get("qbid") + " ClientSessionCallBack.CurrentQBId: " + ClientSessionCallBack.CurrentQBId);
                            SendMessage(chatMessage.getSenderId(), "start", VideoChatManager_system_message.MESSAGE_LINE_BUSY);
                            return;
                        }
                    }
                    Log.d("chatTest", "key : if 3 " + key_message_start);
                    SendMessageStopRing(chatMessage.getSenderId());

                    viewManager.GoToChatFragment(chatMessage.getSenderId(),
                            (String) chatMessage.getProperties().get("name"));
                } else if (key_message_start.equals(MESSAGE_CLOSE_CHAT)) {
                    viewManager.GoToMainPage();
                } else if (key_message_start.contains(MESSAGE_FOLLOW_ME)) {
                    Log.e("YOSI_QB", "folloeMe recived MESSAGE_FOLLOW_ME  to--> StartCallFollowMe " + Integer.valueOf(key_message_start.split(MESSAGE_FOLLOW_ME)[1]));

                    StartCallFollowMe(String.valueOf(key_message_start.split(MESSAGE_FOLLOW_ME)[1]), 60);
                } else {

                    Log.e("YOSI_QB", "privateChatMessageListener processMessage else to--> OnMessage.OnMessage(mymessage):   (OnMessage != null); " + (OnMessage != null));
                    MyMessage mymessage = new MyMessage();
                    mymessage.isIncoming = true;
                    mymessage.Message = chatMessage.getBody();
                    if (OnMessage != null)
                        OnMessage.OnMessage(mymessage);
                }
            }

            // Errors are only logged along with the message's start code; nothing is sent back.
            @Override
            public void processError(QBChatException exc, QBChatMessage chatMessage) {
                Log.e("SendMessageCallId", " processMessage processError videoChatManager quickblox SendMessageTest recive originMessage " + (String) chatMessage.getProperties().get("start") + " ERROR: " + exc);

            }
        };
        systemMessagesManager.addSystemMessageListener(systemMessageListener);
    }

    public void SendMessageStopRing(Integer senderId) {
        SendMessageStopRing(String.valueOf(senderId));
    }

    public void SendMessageStopRing(String id) {
    }

    /**
     * Sends a control message with an empty body. It carries the given key and value plus this
     * user's full name and QuickBlox id, which the receiver reads as "name" and "qbid" in its
     * MESSAGE_ACTIVE_CHAT handling. It also overwrites RemoteId with the recipient and swallows
     * every exception, so a failed send gives no signal.
     */
    public void SendMessage(int id, String key, String value) {
        try {

            RemoteId = id;
            QBChatMessage chatMessage = new QBChatMessage();
            chatMessage.setBody("");
            chatMessage.setProperty(key, value);
            chatMessage.setProperty("name", LocalData.GetName() + " " + LocalData.GetLastName());
            chatMessage.setProperty("qbid", LocalData.GetQBId());

            SendMessageNew(chatMessage, id);
            MyMessage mymessage = new MyMessage();
            mymessage.isIncoming = false;
            mymessage.Message = "";

        } catch (Exception e) {
        }

    }

    public static EnumCallerType GetCallerType() {
        return TypeCaller;
    }

    public static void SetTypeCaller(EnumCallerType typeCaller) {
        TypeCaller = typeCaller;
    }

    /**
     * Logout and listener removal happen only while chat is logged in, and the chat service is
     * destroyed only after logout succeeds. The network receiver is then unregistered, and an
     * exception anywhere in these steps is only logged.
     */
    public void OnDestroy() {

        Log.d("zionError", "OnDestroy");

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


                QBChatService.getInstance().getVideoChatWebRTCSignalingManager().removeSignalingManagerListener(this);

                QBRTCClient.getInstance(App.GetContext()).removeSessionsCallbacksListener(clientSessionCallBack);

                if (clientSessionCallBack != null)
                    clientSessionCallBack.OnDestroy();
            }
            App.GetContext().unregisterReceiver(networkChangeReceiver);
        } catch (Exception ex) {
            Log.e("yoob", "Error ondestroyQB " + ex.getMessage());
        }
    }

    private boolean mIsRun;
    private Thread mThreadForCheckLogin;

    /**
     * Runs Login again every 30 minutes (1000 * 60 * 30 = 1,800,000 ms), and Login returns early
     * while chat is still logged in. mIsRun is checked again after the sleep, so clearing it stops
     * the loop before another login; an interrupt only ends the current sleep early.
     */
    void startThreadForCheckLogin() {
        mIsRun = true;
        mThreadForCheckLogin = new Thread() {
            @Override
            public void run() {

                while (mIsRun) {

                    try {
                        Thread.sleep(1000 * 60 * 30);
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
