package com.seldelio.intercomclient;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

/**
 * Opens the auto-start settings screen on Xiaomi, whose system stops apps from starting by
 * themselves. On other brands it does nothing.
 */
public class AutoStartHelper {
    private static AutoStartHelper instance;

    private AutoStartHelper() {
    }

    public static AutoStartHelper getInstance() {
        if (instance == null) {
            instance = new AutoStartHelper();
        }
        return instance;
    }

    public void getAutoStartPermission(Activity activity) {
        if (!App.isXiaomi())
            return;
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("autoStart", "getAutoStartPermission no screen " + e.getMessage());
        }
    }
}
