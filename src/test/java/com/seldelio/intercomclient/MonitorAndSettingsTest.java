/*
 * Tests the flat's monitor list and the settings page, both reached by clicking drawer menu rows
 * through openMenuRow. setUp clears VideoChatManager's connection flag before opening the main
 * screen and waiting for the chat login. The monitor test therefore starts offline until it sends
 * a connectivity broadcast. Settings results are read back from LocalData, backend requests and
 * started activities. pickTime confirms the latest time picker the app opened, and lastBroadcast
 * searches the application's sent broadcasts from newest to oldest.
 */
package com.seldelio.intercomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRemote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer;
import DormeVel.VideoChatManager;
import Enums.EnumAppState;
import Fragments.MonitorFragment;
import Fragments.SettingFragment;
import Fragments.VideoChatFragment;

/** Monitors of the flat and settings, both opened from the menu. */
@RunWith(RobolectricTestRunner.class)
public class MonitorAndSettingsTest {

	private MainActivity main;

	@Before
	public void setUp() {
		AppHarness.prepare();
		App.SetState(EnumAppState.UNKNOWN, "test");
		// a fresh chat manager, registered on this test's application (as in a new process)
		VideoChatManager.isInternetConnected = false;
		main = AppHarness.mainScreen();
		AppHarness.until(() -> QBChatService.getInstance().isLoggedIn());
	}

	@Test
	public void monitorsListedOfflineToastOnlineCall() {
		// Drawer row 2 opens the monitor page, and row 3 in the other tests opens settings.
		View page = openMenuRow(2, MonitorFragment.class);
		ListView list = page.findViewById(R.id.lvEntrances);
		Map<String, View> rows = new HashMap<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built by asking the adapter directly rather than taken from
			// on-screen children, so every item is covered even if it is not laid out.
			View row = list.getAdapter().getView(i, null, list);
			rows.put(((TextView) row.findViewById(R.id.tvName)).getText().toString(), row);
		}
		assertEquals(Set.of("Kitchen Monitor", "Bedroom Monitor"), rows.keySet());
		View kitchen = rows.get("Kitchen Monitor");

		// no connectivity broadcast yet: offline
		kitchen.findViewById(R.id.btnCall).performClick();
		assertEquals(main.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
		// While offline, the call button shows a toast and sends no sendpushnot request.
		assertTrue(AppHarness.backend.getRequests("sendpushnot").isEmpty());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHarness.until(() -> VideoChatManager.isInternetConnected());
		kitchen.findViewById(R.id.btnCall).performClick();
		AppHarness.until(() -> !AppHarness.backend.getRequests("sendpushnot").isEmpty() && !QBRemote.getCallsTo(70001).isEmpty());
		// The backend push must be a POST with the monitor's id, and the start-call broadcast must
		// carry the same id under QBID.
		BackendServer.Request push = AppHarness.backend.getRequests("sendpushnot").get(0);
		assertEquals("POST", push.method);
		assertEquals("monitor_3_12_1", push.get("id"));
		Intent startCall = lastBroadcast("ACTION_START_CALL");
		assertEquals("monitor_3_12_1", startCall.getStringExtra("QBID"));
		assertTrue(AppHarness.shown(main) instanceof VideoChatFragment);
		// the push's reply handled, its receiver is gone
		AppHarness.until(() -> AppHarness.broadcast("ACTION_PUSHNOTIFICATION_GCM"));
		ShadowLooper.idleMainLooper();
		// The check is made after idling the looper, so any unregistering the reply posted has
		// run.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("ACTION_PUSHNOTIFICATION_GCM")));
	}

	@Test
	public void settingsSavedResendAndFactoryReset() {
		View page = openMenuRow(3, SettingFragment.class);

		page.findViewById(R.id.tvFrom).performClick();
		pickTime(22, 30);
		page.findViewById(R.id.tvTo).performClick();
		// 6 and 5 are stored zero-padded as 06:05.
		pickTime(6, 5);
		assertEquals("22:30", LocalData.GetTimeFrom());
		assertEquals("06:05", LocalData.GetTimeTo());
		assertEquals("22:30", ((TextView) page.findViewById(R.id.tvFrom)).getText().toString());

		page.findViewById(R.id.cbTime).performClick();
		assertTrue(LocalData.GetIsSilenceMode());

		((TextView) page.findViewById(R.id.etRingTime)).setText("35");
		page.findViewById(R.id.btnSetRing).performClick();
		assertEquals(35, LocalData.GetRingTime());

		page.findViewById(R.id.btnDnd).performClick();
		// The DND change is stored only after the backend answers, so the test waits for LocalData
		// rather than checking straight after the click.
		AppHarness.until(() -> LocalData.getDnd() == 1);
		assertEquals("1", AppHarness.backend.getRequests("setdnd").get(0).get("DND"));

		page.findViewById(R.id.btnReset).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// A confirmed factory reset clears the stored phone number to null, resets the from time
		// to 00:00 and starts StartActivity.
		assertNull(LocalData.GetCellolar());
		assertEquals("00:00", LocalData.GetTimeFrom());
		assertNotNull(AppHarness.startNext(StartActivity.class));
	}

	@Test
	public void smsResendThenNewDayVisitReachesMain() {
		View page = openMenuRow(3, SettingFragment.class);
		page.findViewById(R.id.btnSmsMonitor).performClick();
		// left (Home) before the reply and back: no overlay left over the screen
		Dialog overlay = ShadowDialog.getLatestDialog();
		// The activity goes through a full stop-and-return cycle while the request is still
		// pending, and the overlay must not survive it.
		AppHarness.started.pause().stop().restart().start().resume();
		assertFalse(overlay.isShowing());
		AppHarness.until(() -> AppHarness.backend.getRequests("gettenantauth").size() == 1);
		// The gettenantauth request must be sent once, with the cellular parameter equal to
		// AppHarness.PHONE.
		assertEquals(AppHarness.PHONE, AppHarness.backend.getRequests("gettenantauth").get(0).get("cellular"));

		// the next day's visit loads again with the code the app holds
		main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE).edit().putString("LAST_UPDATE", "01/01/2000").commit();
		// With LAST_UPDATE set far in the past, a new StartActivity must lead to LoadingActivity
		// and then MainActivity.
		Robolectric.buildActivity(StartActivity.class).setup();
		AppHarness.startNext(LoadingActivity.class);
		assertNotNull(AppHarness.startNext(MainActivity.class));
	}

	@Test
	public void ringTimeBelowOneClampedAndNotANumberRejected() {
		View page = openMenuRow(3, SettingFragment.class);
		TextView ringTime = page.findViewById(R.id.etRingTime);

		ringTime.setText("0");
		page.findViewById(R.id.btnSetRing).performClick();
		assertEquals(1, LocalData.GetRingTime());
		// 0 is clamped to 1, both in storage and in the text field.
		assertEquals("1", ringTime.getText().toString());

		ringTime.setText("ten");
		page.findViewById(R.id.btnSetRing).performClick();
		assertEquals(main.getString(R.string.err_ring_param_not_valid), ShadowToast.getTextOfLatestToast());
		assertEquals(1, LocalData.GetRingTime());
		// Non-numeric input is rejected with a toast, and both the stored value and the field stay
		// at 1.
		assertEquals("1", ringTime.getText().toString());
	}

	/** Clicks a drawer menu row and returns the page it shows. */
	private View openMenuRow(int row, Class<? extends Fragment> page) {
		ListView menu = main.findViewById(R.id.listMenu);
		// performItemClick needs a row view, so the adapter builds one, and row is passed as both
		// the position and the id.
		menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
		// The wait needs both the right fragment class and a created view, since the view is
		// returned next.
		AppHarness.until(() -> page.isInstance(AppHarness.shown(main)) && AppHarness.shown(main).getView() != null);
		return AppHarness.shown(main).getView();
	}

	/** Sets the time on the picker the app opened and confirms it. */
	private static void pickTime(int hour, int minute) {
		// The cast throws ClassCastException if the latest dialog is not a time picker.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Searching from the end returns the most recent matching broadcast. If none matches, an
		// AssertionError is thrown.
		for (int i = sent.size() - 1; i >= 0; i--)
			if (action.equals(sent.get(i).getAction()))
				return sent.get(i);
		throw new AssertionError("no " + action + " broadcast");
	}
}
