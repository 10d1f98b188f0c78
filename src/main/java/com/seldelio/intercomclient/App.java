package com.seldelio.intercomclient;

import DormeVel.ClientSessionCallBack;
import DormeVel.QBManager;
import DormeVel.VideoChatManager;

import Enums.EnumAppState;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The Application: its onCreate is the start of the program. It holds the objects the screens
 * share (application context, view manager, chat manager, session callback) and the call state.
 */
public class App extends Application {
    private static Context context;
    private static ViewManager viewManager;
    private static VideoChatManager videoChatManger;
    private static ClientSessionCallBack clientSessionCallBack;
    /**
     * null until the first SetState.
     */
    private static EnumAppState appState;
    /**
     * 2 means no internet, 3 connected.
     */
    private static int connectionState;
    /**
     * Seconds of the call being started.
     */
    private static int secound;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("App", "App onCreate");
        context = getApplicationContext();
        // Every LocalData call reads these preferences, so they are set before anything else.
        LocalData.SetSP(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE));
        FirebaseApp.initializeApp(this);
        QBManager.context = this;
    }

    public static Context GetContext() {
        return context;
    }

    /**
     * Made once; a later MainActivity gets the same one, so the pages the chat manager set on it
     * (videoChatFragment) stay there.
     */
    public static void setViewManager() {
        if (viewManager == null) {
            viewManager = new ViewManager();
        }
    }

    public static ViewManager getViewManager() {
        return viewManager;
    }

    public static VideoChatManager getVideoChatManger() {
        return videoChatManger;
    }

    public static void setVideoChatManger(VideoChatManager _videoChatManger) {
        videoChatManger = _videoChatManger;
    }

    public static ClientSessionCallBack getClientSessionCallBack() {
        return clientSessionCallBack;
    }

    public static void setClientSessionCallBack(ClientSessionCallBack _clientSessionCallBack) {
        clientSessionCallBack = _clientSessionCallBack;
    }

    public static void SetState(EnumAppState state, String where) {
        Log.d("App", "SetState " + state + " from: " + where);
        appState = state;
    }

    public static EnumAppState GetState() {
        return appState;
    }

    public static void setConnectionState(int state) {
        connectionState = state;
    }

    public static int getConnectionState() {
        return connectionState;
    }

    public static void SetSecound(int _secound) {
        secound = _secound;
    }

    public static int GetSecound() {
        return secound;
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "xiaomi".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * May be called off the main thread and with no activity: the toast is shown on the main
     * thread, with the application context when the activity is null.
     */
    public static void toast(final Activity activity, final String message) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Context toastContext = activity != null ? activity : context;
                if (toastContext != null) {
                    Toast.makeText(toastContext, message, Toast.LENGTH_SHORT).show();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * UTF-8 URL encoding of a query value.
     */
    public static String encodeUrl(String value) {
        if (value == null)
            return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("App", "encodeUrl error " + e.getMessage(), e);
            return value;
        }
    }

    /**
     * Shows the keyboard for the field. The show is posted to the field, so it also works before
     * the window is attached (from onCreate).
     */
    public static void keyboardUp(final Activity activity, final EditText editText) {
        if (activity == null || editText == null)
            return;
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static void keyboardUp(EditText editText, Activity activity) {
        keyboardUp(activity, editText);
    }

    public static void keyboardDown(Activity activity) {
        if (activity == null)
            return;
        View view = activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Releases the drawables and callbacks of a view tree. The views are removed from their groups
     * (except adapter views, which do not support it), so the tree is not usable afterwards.
     */
    public static void unbindDrawables(View view) {
        if (view == null)
            return;
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                unbindDrawables(viewGroup.getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                viewGroup.removeAllViews();
            }
        }
    }

    /**
     * Audio back to normal after a call: normal mode, speaker off.
     */
    public static void setSoundVolumeNormal() {
        if (context == null)
            return;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null)
            return;
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Hands the text to the phone's SMS app, addressed to the phone number.
     */
    public static void sendMessage(String phone, String text, Context _context) {
        Log.d("App", "sendMessage to: " + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context sendContext = _context != null ? _context : context;
        try {
            sendContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("App", "sendMessage no SMS app " + e.getMessage(), e);
        }
    }

    public static void alertUserWithTitleAndMessage(Activity activity, String title, String message) {
        alertUserWithTitleAndMessage(activity, title, message, null);
    }

    /**
     * One OK button. With a listener the dialog can only be closed by it.
     */
    public static void alertUserWithTitleAndMessage(Activity activity, String title, String message, DialogInterface.OnClickListener okListener) {
        if (activity == null || activity.isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener);
        builder.setCancelable(okListener == null);
        builder.show();
    }

    public static void alertUserWithTitleAndMessage(Activity activity, String title, String message, String yes, String no, DialogInterface.OnClickListener yesListener) {
        alertUserWithTitleAndMessage(activity, title, message, yes, no, yesListener, null);
    }

    /**
     * Yes and no buttons; a null listener just closes the dialog.
     */
    public static void alertUserWithTitleAndMessage(Activity activity, String title, String message, String yes, String no, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        if (activity == null || activity.isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yes, yesListener)
                .setNegativeButton(no, noListener);
        builder.show();
    }
}
