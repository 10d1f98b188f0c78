/*
 * Covers the guest door codes screen, with main opened and chat logged in before each test. Adding
 * a guest is checked for its addguest request, the code shown in the row, an SMS intent carrying
 * the code and a start "6" message to every known entrance. The tests also cover expanding a row,
 * enlarging a photo, the order in which back closes things, resending, and deleting after a
 * confirm. Save refuses a short phone or missing dates, and refreshes pick up guests added
 * elsewhere. Other cases are a failed load followed by an add, and an add the backend refuses.
 * backend() calls the shared HTTP backend directly, both to add guests elsewhere and for
 * tearDown's cleanup, and DoorEntryReportTest uses it too.
 */
package com.seldelio.intercomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRemote;
import com.quickblox.chat.model.QBChatMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import DataBases.DBEntrance;
import Enums.EnumAppState;
import Fragments.GuestsDoorCodesFragment;
import Models.DoorGuest;
import Models.Entrance;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GuestCodesTest {

	/**
	 * Set in setUp and used by every test and helper.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		AppHarness.prepare();
		App.SetState(EnumAppState.UNKNOWN, "test");
		main = AppHarness.mainScreen();
		AppHarness.until(() -> QBChatService.getInstance().isLoggedIn());
	}

	@After
	public void tearDown() {
		// guests added here leave the shared backend as the data file has them
		for (Map<String, String> guest : AppHarness.backend.getGuests())
			if (Integer.parseInt(guest.get("ix")) > 3)
				backend("delguest&ix=" + guest.get("ix"));
	}

	@Test
	public void addedGuestGetsCodeBySmsAndEntrancesAreTold() {
		((ListView) main.findViewById(R.id.listMenu)).performItemClick(null, 4, 4);
		// loaded() returns only once the data file's guest Moshe is listed.
		ListView codes = loaded();
		// The list request carries the signed-in phone as "cellular".
		assertEquals(AppHarness.PHONE, AppHarness.backend.getRequests("getlistguests").get(0).get("cellular"));
		int rows = codes.getAdapter().getCount();
		// Every loaded row must be a code guest.
		for (int i = 0; i < rows; i++)
			assertTrue(((DoorGuest) codes.getAdapter().getItem(i)).isCodeGuest());

		main.findViewById(R.id.btnAdd).performClick();
		((EditText) main.findViewById(R.id.add_name_ed)).setText("Avi");
		((EditText) main.findViewById(R.id.add_cell_ed)).setText("0541112233");
		// Each date field opens a picker that pickerOk confirms, so both dates are set before
		// save.
		main.findViewById(R.id.add_start_tv).performClick();
		pickerOk();
		main.findViewById(R.id.add_end_tv).performClick();
		pickerOk();
		main.findViewById(R.id.add_save).performClick();
		AppHarness.until(() -> codes.getAdapter().getCount() == rows + 1);

		BackendServer.Request add = AppHarness.backend.getRequests("addguest").get(0);
		assertEquals("0541112233", add.get("guestCellular"));
		assertEquals("Avi", add.get("name"));
		// The dates are compared as strings, so this order check holds only for a fixed-width
		// format that puts larger units first.
		assertTrue(add.get("authfrom").compareTo(add.get("authto")) < 0);
		// The code comes from the backend's own guest record and must match what the row shows.
		String code = guest("Avi").get("code");
		assertEquals(code, ((TextView) row(codes, "Avi").findViewById(R.id.tvCode)).getText().toString());
		// The code is handed to the SMS app as an ACTION_SENDTO intent addressed to the guest's
		// number, with the code in the sms_body extra.
		Intent sms = nextSms();
		assertEquals("smsto:0541112233", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains(code));
		assertTrue(DBEntrance.GetAll().size() > 0);
		// For each stored entrance, the last message sent to its QuickBlox id must carry start
		// "6"; the id is kept as a string and parsed here.
		for (Entrance entrance : DBEntrance.GetAll()) {
			List<QBChatMessage> sent = QBRemote.getMessagesTo(Integer.parseInt(entrance.getQBIdReal()));
			assertEquals("6", sent.get(sent.size() - 1).getProperties().get("start"));
		}
	}

	@Test
	public void rowsOpenToEntriesResendDeleteAndBackClosesPhotoThenForm() {
		// Noa is added before the screen opens, so the first load already lists her.
		addGuestElsewhere("Noa", "0543334444");
		main.findViewById(R.id.btnGuest).performClick();
		ListView codes = loaded();
		int rows = codes.getAdapter().getCount();

		// the row opens to its entries; a photo enlarges; back closes the photo, then the form
		View moshe = row(codes, "Moshe");
		ListView entries = moshe.findViewById(R.id.enteries_listview);
		moshe.performClick();
		assertEquals(View.VISIBLE, entries.getVisibility());
		entries.getAdapter().getView(0, null, entries).findViewById(R.id.ivImage).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.imageView).getVisibility());
		main.onBackPressed();
		assertEquals(View.GONE, main.findViewById(R.id.imageView).getVisibility());
		main.findViewById(R.id.btnAdd).performClick();
		main.onBackPressed();
		// Back first closes the photo and then the add form, and the screen stays on top after
		// both.
		assertEquals(View.GONE, main.findViewById(R.id.add_screen_rel).getVisibility());
		assertTrue(GuestsDoorCodesFragment.isOnTop);

		// resend hands the code to the SMS app again
		moshe.findViewById(R.id.resend_sms_ib).performClick();
		Intent sms = nextSms();
		assertEquals("smsto:0549998888", sms.getDataString());
		// The number and code belong to the data file's guest Moshe.
		assertTrue(sms.getStringExtra("sms_body").contains("482913"));

		// delete asks first, then delguest removes the row
		String ix = guest("Noa").get("ix");
		row(codes, "Noa").findViewById(R.id.delete_ib).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.until(() -> codes.getAdapter().getCount() == rows - 1);
		assertEquals(ix, AppHarness.backend.getRequests("delguest").get(0).get("ix"));
		// row returns null when no name matches.
		assertEquals(null, row(codes, "Noa"));
	}

	@Test
	public void saveRefusesShortPhoneAndEmptyDatesAndNextLoadRefillsList() {
		main.findViewById(R.id.btnGuest).performClick();
		ListView codes = loaded();
		int rows = codes.getAdapter().getCount();
		TextView start = main.findViewById(R.id.add_start_tv);
		TextView end = main.findViewById(R.id.add_end_tv);
		// phone, start and end ("" clears the picked time), the alert's message
		String[][] cases = {
				{"05411122", "picked", "picked", main.getString(R.string.missing_cell)},
				{"0541112233", "", "picked", main.getString(R.string.missing_start_date)},
				{"0541112233", "picked", "", main.getString(R.string.missing_end_date)}};
		for (String[] c : cases) {
			// The add form is reopened for each case.
			main.findViewById(R.id.btnAdd).performClick();
			((EditText) main.findViewById(R.id.add_name_ed)).setText("Avi");
			((EditText) main.findViewById(R.id.add_cell_ed)).setText(c[0]);
			if (c[1].isEmpty())
				start.setText("");
			if (c[2].isEmpty())
				end.setText("");
			main.findViewById(R.id.add_save).performClick();
			AppHarness.until(() -> true);
			// Each refused save must show its own alert message.
			assertEquals(c[3], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		// No refused case may reach the backend.
		assertTrue(AppHarness.backend.getRequests("addguest").isEmpty());

		// a guest added from the tenant's other phone shows on the next load (refresh, as on a guest
		// push; two pushes at once leave no overlay open)
		addGuestElsewhere("Noa", "0543334444");
		for (int i = 0; i < 2; i++)
			GuestsDoorCodesFragment.guestsDoorCodesFragment.refresh(Integer.parseInt(guest("Noa").get("ix")));
		AppHarness.until(() -> codes.getAdapter().getCount() == rows + 1
				&& ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.getClass() == Dialog.class && d.isShowing()));
		// Noa's row shows her phone number.
		assertEquals("0543334444", ((TextView) row(codes, "Noa").findViewById(R.id.tvData)).getText().toString());
	}

	@Test
	public void addAfterFailedLoadAndRefusedAdd() {
		// the main page's data refresh done first, then the guest list's load fails
		AppHarness.mainDownloadsDone();
		AppHarness.backendDown(true);
		main.findViewById(R.id.btnGuest).performClick();
		// Waits for this exact toast text, which the failed load shows.
		AppHarness.until(() -> "תקלה בהתחברות לשרת".equals(ShadowToast.getTextOfLatestToast()));
		AppHarness.backendDown(false);
		add("Avi", "0541112233");
		ListView codes = main.findViewById(R.id.lvCodes);
		// After the failed load, the add still fills the list, and exactly one row is expected.
		AppHarness.until(() -> codes.getAdapter() != null && codes.getAdapter().getCount() == 1);

		// the backend refuses an add by a phone it does not know (8405): nothing added, an error shown
		LocalData.SetCellolar("0500000000");
		add("Dan", "0542223344");
		AppHarness.until(() -> main.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
		// The refused add leaves the list at one row.
		assertEquals(1, codes.getAdapter().getCount());
	}

	/**
	 * Fills only the name and phone; no date is picked before save.
	 */
	private void add(String name, String phone) {
		main.findViewById(R.id.btnAdd).performClick();
		((EditText) main.findViewById(R.id.add_name_ed)).setText(name);
		((EditText) main.findViewById(R.id.add_cell_ed)).setText(phone);
		main.findViewById(R.id.add_save).performClick();
	}

	private static void addGuestElsewhere(String name, String phone) {
		// The timestamp is URL-encoded since the pattern holds a space and colons.
		String now = URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), StandardCharsets.UTF_8);
		backend("addguest&creatorCellular=" + AppHarness.PHONE + "&guestCellular=" + phone + "&buildingid=3&name=" + name
				+ "&authfrom=" + now + "&authto=" + now);
	}

	/**
	 * Sends the query to the backend's capp.php as the Request parameter and reads the whole
	 * reply, which is thrown away. An IOException becomes an IllegalStateException, so callers,
	 * among them DoorEntryReportTest's cleanup, need no throws clause.
	 */
	static void backend(String query) {
		try (InputStream in = new URL(AppHarness.backend.getBaseUrl() + "/capp.php?Request=" + query).openStream()) {
			in.readAllBytes();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The guest list once loaded (it holds the data file's guest Moshe). */
	private ListView loaded() {
		// Waiting for Moshe's row, and not only for an adapter, makes sure the load has filled the
		// list.
		AppHarness.until(() -> GuestsDoorCodesFragment.isOnTop && main.findViewById(R.id.lvCodes) != null
				&& ((ListView) main.findViewById(R.id.lvCodes)).getAdapter() != null
				&& row((ListView) main.findViewById(R.id.lvCodes), "Moshe") != null);
		return main.findViewById(R.id.lvCodes);
	}

	/**
	 * Builds the view of the first row whose guest name equals name; null if there is none.
	 */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((DoorGuest) list.getAdapter().getItem(i)).getName()))
				return list.getAdapter().getView(i, null, list);
		return null;
	}

	/**
	 * Waits until the latest dialog is a showing AlertDialog, then presses its positive button.
	 */
	private void pickerOk() {
		AppHarness.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.until(() -> true);
	}

	/**
	 * The first backend guest whose name matches; a missing guest fails the test with an
	 * AssertionError.
	 */
	private static Map<String, String> guest(String name) {
		for (Map<String, String> guest : AppHarness.backend.getGuests())
			if (name.equals(guest.get("name")))
				return guest;
		throw new AssertionError("no guest " + name);
	}

	/**
	 * Drains the queue of started activities and keeps the last ACTION_SENDTO intent; the others
	 * are dropped. A one-element array holds the result, because the lambda can't assign a local
	 * variable.
	 */
	private static Intent nextSms() {
		final Intent[] sms = new Intent[1];
		AppHarness.until(() -> {
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (Intent.ACTION_SENDTO.equals(next.getAction()))
					sms[0] = next;
			return sms[0] != null;
		});
		return sms[0];
	}
}
