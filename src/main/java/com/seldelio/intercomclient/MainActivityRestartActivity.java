/*
 * Passes its own launch Intent, extras and flags included, on to MainActivity with
 * FLAG_ACTIVITY_NEW_TASK added, then finishes so it does not stay in the back stack.
 */
package com.seldelio.intercomclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class MainActivityRestartActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("zionError", "nb MainActivityRestartActivity onCreate to--> MainActivity");
		Intent intent = getIntent();
		intent.setClass(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
	}
}
