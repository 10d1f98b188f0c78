package com.seldelio.intercomclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Watches the Home and recent-apps keys through the close-system-dialogs broadcast: its "reason"
 * is "homekey" for Home and "recentapps" for the recent-apps key.
 */
public class HomeWatcher {
	private Context mContext;
	private IntentFilter mFilter;
	private OnHomePressedListener mListener;
	private BroadcastReceiver mReceiver;
	private boolean isWatching = false;

	public HomeWatcher(Context context) {
		mContext = context;
		mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()))
					return;
				String reason = intent.getStringExtra("reason");
				Log.d("dd", "HomeWatcher onReceive reason: " + reason);
				if (reason == null || mListener == null)
					return;
				if (reason.equals("homekey")) {
					mListener.onHomePressed();
				} else if (reason.equals("recentapps")) {
					mListener.onHomeLongPressed();
				}
			}
		};
	}

	/**
	 * Does nothing without a listener, or when already watching.
	 */
	public void startWatch() {
		if (mReceiver != null && !isWatching) {
			mContext.registerReceiver(mReceiver, mFilter);
			isWatching = true;
		}
	}

	/**
	 * Does nothing when not watching.
	 */
	public void stopWatch() {
		if (mReceiver != null && isWatching) {
			try {
				mContext.unregisterReceiver(mReceiver);
			} catch (Exception e) {
				Log.e("dd", "HomeWatcher stopWatch error " + e.getMessage());
			}
			isWatching = false;
		}
	}
}
