package com.seldelio.intercomclient;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * Opens the auto-start settings screen on brands whose system stops apps from starting by
 * themselves. On other brands it does nothing.
 */
public class AutoStartHelper {
    private static AutoStartHelper instance;

    // Brand, then the package and activity of its auto-start screen.
    private static final String[][] AUTO_START_SCREENS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"letv", "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"honor", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"}
    };

    private AutoStartHelper() {
    }

    public static AutoStartHelper getInstance() {
        if (instance == null) {
            instance = new AutoStartHelper();
        }
        return instance;
    }

    public void getAutoStartPermission(Activity activity) {
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        if (App.isXiaomi()) {
            brand = "xiaomi";
        }
        for (int i = 0; i < AUTO_START_SCREENS.length; i++) {
            if (AUTO_START_SCREENS[i][0].equals(brand)) {
                Log.d("autoStart", "getAutoStartPermission open for brand: " + brand);
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(AUTO_START_SCREENS[i][1], AUTO_START_SCREENS[i][2]));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("autoStart", "getAutoStartPermission no screen " + e.getMessage());
                } catch (Exception e) {
                    Log.e("autoStart", "getAutoStartPermission error " + e.getMessage(), e);
                }
                return;
            }
        }
    }
}
