package com.seldelio.intercomclient;

import android.os.PowerManager;

/*
Shared static state of the application
 */
public class Globals {

    /**
     * GcmIntentService releases and nulls this when a call arrives.
     */
    public static PowerManager.WakeLock wakelock;

}
