/*
 * Opens the door entry report from the main menu and checks the getlistguests request it sends,
 * including the building, the flat and a start date within the last month. It also checks that the
 * listed entries hold the expected photos and not another one. A guest added straight through the
 * backend then shows up after refresh, with no plain Dialog left showing and no cursor leaked. An
 * entry photo enlarges and back closes it while the report stays on top. After each test, tearDown
 * deletes every backend guest with an ix above 3 through GuestCodesTest.backend.
 */
package com.seldelio.intercomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.quickblox.chat.QBChatService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import Enums.EnumAppState;
import Fragments.ReportDoorEntryFragment;
import Models.DoorGuest;
import Models.DoorGuestEntery;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DoorEntryReportTest {

	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Before
	public void setUp() {
		AppHarness.prepare();
		App.SetState(EnumAppState.UNKNOWN, "test");
	}

	@After
	public void tearDown() {
		// Guests with an ix above 3 were added by a test; deleting them leaves the next test the
		// same guest list on the shared backend.
		for (Map<String, String> guest : AppHarness.backend.getGuests())
			if (Integer.parseInt(guest.get("ix")) > 3)
				GuestCodesTest.backend("delguest&ix=" + guest.get("ix"));
	}

	@Test
	public void reportListsFlatsEntriesRefreshesAndEnlargesPhoto() throws Exception {
		MainActivity main = AppHarness.mainScreen();
		AppHarness.until(() -> QBChatService.getInstance().isLoggedIn());

		((ListView) main.findViewById(R.id.listMenu)).performItemClick(null, 5, 5);
		// Waits for the static on-top flag and for the list to have an adapter before reading
		// rows.
		AppHarness.until(() -> ReportDoorEntryFragment.isOnTop && list(main) != null && list(main).getAdapter() != null);
		ListView list = list(main);

		// the flat's guests and entries of the last 30 days
		BackendServer.Request request = AppHarness.backend.getRequests("getlistguests").get(0);
		assertEquals("3", request.get("buildingid"));
		assertEquals("12", request.get("appartment"));
		// Parses the date with the same pattern in the default time zone; it must lie in the past
		// but less than 31 days back, which leaves one day of slack over 30.
		long from = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(request.get("date")).getTime();
		assertTrue(from < System.currentTimeMillis() && from > System.currentTimeMillis() - 31 * DAY);
		List<String> pictures = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			for (DoorGuestEntery entry : ((DoorGuest) list.getAdapter().getItem(i)).getDoorGuestEnters())
				pictures.add(entry.getPictureurl());
		assertTrue(pictures.containsAll(List.of("enter_1.jpg", "enter_2.jpg", "enter_3.jpg", "enter_4.jpg")));
		assertFalse(pictures.contains("enter_5.jpg"));

		// the flat's other tenant adds a guest; refresh loads the list again and shows it (pressed
		// twice, no overlay stays open)
		int rows = list.getAdapter().getCount();
		// The timestamp is URL-encoded because the pattern has a space and colons; the guest's
		// authorization starts and ends at that moment.
		String now = URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), StandardCharsets.UTF_8);
		// A creator phone other than the signed-in one stands for the flat's other tenant.
		GuestCodesTest.backend("addguest&creatorCellular=0527654321&guestCellular=0543334444&buildingid=3&name=Noa&authfrom="
				+ now + "&authto=" + now);
		// Reset so that only cursors leaked by the refresh are counted.
		ShadowCloseGuard.reset();
		main.findViewById(R.id.btnRefefresh).performClick();
		main.findViewById(R.id.btnRefefresh).performClick();
		AppHarness.until(() -> list.getAdapter().getCount() == rows + 1
				&& ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.getClass() == Dialog.class && d.isShowing()));
		assertTrue(names(list).contains("Noa"));
		assertEquals("the entrance lookups' cursors are closed", 0, ShadowCloseGuard.getErrors().size());

		// a photo enlarges; back closes it and stays on the report
		ListView entries = list.getAdapter().getView(0, null, list).findViewById(R.id.enteries_listview);
		// Clicks the photo of the first entry in the first guest row's nested entry list.
		entries.getAdapter().getView(0, null, entries).findViewById(R.id.ivImage).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.imageView).getVisibility());
		// With the photo open, back only hides the photo.
		main.onBackPressed();
		assertEquals(View.GONE, main.findViewById(R.id.imageView).getVisibility());
		assertTrue(ReportDoorEntryFragment.isOnTop);
	}

	/**
	 * The guest names of all rows, in list order.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((DoorGuest) list.getAdapter().getItem(i)).getName());
		return names;
	}

	private static ListView list(MainActivity main) {
		// Null until the report's layout is on screen, which the wait on the list relies on.
		return main.findViewById(R.id.lvDoorEntery);
	}
}
