/*
 * Drives one push through GcmIntentService and checks that it becomes a single DBCall record. The
 * test then opens the call log from the menu and checks that the log lists the record without
 * leaking its cursor. It deletes every record, then leaves the log for the door entry report and
 * comes back. AppHarness supplies the main screen and the waits.
 */
package com.seldelio.intercomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import DataBases.DBCall;
import Enums.EnumAppState;
import Fragments.ReportDoorEntryFragment;
import Fragments.ReportEntryFragment;

/** Every push is recorded in DBCall; the call log lists the records and deletes them all. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

	@Before
	public void setUp() {
		AppHarness.prepare();
		// Each test starts with the app state set to UNKNOWN.
		App.SetState(EnumAppState.UNKNOWN, "test");
	}

	@Test
	public void pushRecordedListedAndDeleted() {
		MainActivity main = AppHarness.mainScreen();

		GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
		// The push carries only the data pair id=1; that is enough for one record to be stored.
		service.onMessageReceived(new RemoteMessage.Builder("intercom@fcm.googleapis.com").addData("id", "1").build());
		assertEquals(1, DBCall.GetAll().size());

		// Clears the close-guard errors so that only leaks from opening the call log are counted.
		ShadowCloseGuard.reset();
		ListView menu = main.findViewById(R.id.listMenu);
		// Clicks the menu's row 6, passing the row view the adapter builds for it, together with
		// its position and id.
		menu.performItemClick(menu.getAdapter().getView(6, null, menu), 6, 6);
		// The fragment must be on screen and its view created before its list can be looked up.
		AppHarness.until(() -> AppHarness.shown(main) instanceof ReportEntryFragment && AppHarness.shown(main).getView() != null);
		View page = AppHarness.shown(main).getView();
		ListView calls = page.findViewById(R.id.lvCall);
		assertEquals(1, calls.getAdapter().getCount());
		assertEquals("the records' cursor is closed", 0, ShadowCloseGuard.getErrors().size());
		View row = calls.getAdapter().getView(0, null, calls);
		// The stored push shows as "Registration" in the row.
		assertEquals("Registration", ((TextView) row.findViewById(R.id.tvData)).getText().toString());

		page.findViewById(R.id.btnDeleteAll).performClick();
		// The list empties in place, without the page being reopened.
		assertEquals(0, calls.getAdapter().getCount());
		assertTrue(DBCall.GetAll().isEmpty());

		// the menu goes from the call log to the door entry report and back
		menu.performItemClick(menu.getAdapter().getView(5, null, menu), 5, 5);
		AppHarness.until(() -> AppHarness.shown(main) instanceof ReportDoorEntryFragment);
		menu.performItemClick(menu.getAdapter().getView(6, null, menu), 6, 6);
		AppHarness.until(() -> AppHarness.shown(main) instanceof ReportEntryFragment);
	}
}
