/*
 * Checks the main screen under Robolectric. The tests cover the user name, the entrance and
 * doorman pagers, the DND and PTT toggles, permission re-requests, the call, open and gate
 * buttons, broadcasts, and sign-in after the screen closes. setUp opens the main screen into main,
 * which each test drives, mostly waiting with AppHarness.until for the chat login and for backend
 * requests or chat messages to the panels. The selected entrance follows the entrance pager's
 * current page, so paging decides which chat user (60001, 60002 or 60009) receives the open
 * request.
 */
package com.seldelio.intercomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRemote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import DataBases.DBEntrance;
import Enums.EnumAppState;
import Fragments.VideoChatFragment;
import Models.Entrance;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private MainActivity main;

	@Before
	public void setUp() {
		AppHarness.prepare();
		App.SetState(EnumAppState.UNKNOWN, "test");
		main = AppHarness.mainScreen();
	}

	@Test
	public void mainScreenShowsUserPagersAndToggles() {
		AppHarness.until(() -> QBChatService.getInstance().isLoggedIn() && main.mOverlayDialog == null);
		// The login overlay is picked out of every dialog shown so far by its exact class Dialog,
		// because subclasses such as AlertDialog are in the same list. It must exist and must
		// already be dismissed.
		Dialog overlay = ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass() == Dialog.class).findFirst().orElse(null);
		assertNotNull("progress overlay shown for the chat-service login", overlay);
		assertFalse(overlay.isShowing());
		assertEquals("Dana Cohen", ((TextView) main.findViewById(R.id.txtuser)).getText().toString());

		ViewPager entrances = main.findViewById(R.id.viewPagerEntrance);
		assertEquals(List.of("Main entrance", "Garden door"), pageNames(entrances));
		assertEquals(List.of("Doorman"), pageNames(main.findViewById(R.id.viewPagerDoorman)));
		main.findViewById(R.id.btnRightEntrance).performClick();
		// Clicking right again on the last page keeps the index at 1, so paging stops at the end
		// and does not wrap.
		assertEquals(1, entrances.getCurrentItem());
		main.findViewById(R.id.btnRightEntrance).performClick();
		assertEquals(1, entrances.getCurrentItem());
		main.findViewById(R.id.btnLeftEntrance).performClick();
		assertEquals(0, entrances.getCurrentItem());

		ToggleButton dnd = main.findViewById(R.id.btnDnd);
		dnd.performClick();
		// The toggle is disabled while setdnd is in flight, so seeing it enabled again means the
		// reply was handled.
		AppHarness.until(() -> dnd.isEnabled() && !AppHarness.backend.getRequests("setdnd").isEmpty());
		assertEquals("1", AppHarness.backend.getRequests("setdnd").get(0).get("DND"));
		assertTrue(dnd.isChecked());
		assertEquals(1, LocalData.getDnd());

		ToggleButton pttButton = main.findViewById(R.id.btnPTT);
		boolean ptt = LocalData.getPTT();
		pttButton.performClick();
		assertEquals(!ptt, LocalData.getPTT());
		// After the click, the button's checked state is the inverse of the stored PTT value.
		assertEquals(!LocalData.getPTT(), pttButton.isChecked());

		// a pause and back, then a download that lands one more entrance; paging reaches it
		AppHarness.mainDownloadsDone();
		AppHarness.started.pause().resume();
		Entrance side = new Entrance();
		side.PK = 9;
		side.Name = "Side gate";
		side.QBIdReal = "60009";
		// An entrance with PK 9 and chat id 60009 is written straight to the database, so only a
		// reload can bring it into the pager.
		DBEntrance.AddOrUpdateIfExist(side);
		PagerAdapter before = entrances.getAdapter();
		// ShadowCloseGuard is reset so that only leaks from the reload below are counted.
		ShadowCloseGuard.reset();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_DOUWNLOAD_ALL_DATA"));
		// The broadcast makes the screen set a new adapter, which the reference inequality with
		// before detects.
		AppHarness.until(() -> entrances.getAdapter() != before);
		assertEquals(3, entrances.getAdapter().getCount());
		assertEquals("the entrances' cursors are closed", 0, ShadowCloseGuard.getErrors().size());
		main.findViewById(R.id.btnRightEntrance).performClick();
		main.findViewById(R.id.btnRightEntrance).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Robolectric draws no frames, so the pager's per-frame scroll step is run by hand to
		// settle on page 2.
		entrances.computeScroll();
		assertEquals(2, entrances.getCurrentItem());
		main.findViewById(R.id.btnOpen).performClick();
		// Page 2 is the new entrance, so btnOpen must send start 4 to its chat user 60009.
		AppHarness.until(() -> AppHarness.starts(60009).contains("4"));
	}

	@Test
	public void refusedPermissionAskedAgainUntilRefusedForGood() {
		String[] camera = {Manifest.permission.CAMERA};
		int[] refused = {PackageManager.PERMISSION_DENIED};
		ShadowAlertDialog.reset();
		shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		// With rationale allowed, a denial shows the premmision_needed_must dialog. Once the
		// system reports no rationale, a denial shows no dialog at all.
		main.onRequestPermissionsResult(1, camera, refused);
		assertEquals(main.getString(R.string.premmision_needed_must),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.reset();
		shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
		main.onRequestPermissionsResult(1, camera, refused);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void dndToggleGoesBackUnlessServerAnswers8200() {
		AppHarness.until(() -> QBChatService.getInstance().isLoggedIn());
		ToggleButton dnd = main.findViewById(R.id.btnDnd);
		boolean was = dnd.isChecked();
		// the server knows no tenant with this chat login and answers 8405
		LocalData.SetQBId("nobody_here");
		dnd.performClick();
		AppHarness.until(() -> dnd.isEnabled() && !AppHarness.backend.getRequests("setdnd").isEmpty());
		// The toggle returns to its old state, and the stored DND matches it: 1 if it was checked,
		// 0 if not.
		assertEquals(was, dnd.isChecked());
		assertEquals(was ? 1 : 0, LocalData.getDnd());
	}

	@Test
	public void callButtonStartsVideoCallToSelectedEntrance() {
		AppHarness.until(() -> QBChatService.getInstance().isLoggedIn() && main.mOverlayDialog == null);
		main.findViewById(R.id.btnCallEntrance).performClick();
		AppHarness.until(() -> !QBRemote.getCallsTo(60001).isEmpty());
		Map<String, String> call = QBRemote.getCallsTo(60001).get(0);
		// The assertion message is the type itself, so a failure shows what was actually sent.
		assertTrue(call.get("type"), call.get("type").startsWith("2_20_"));
		assertTrue(main.getFragmentManager().findFragmentById(R.id.mainContent) instanceof VideoChatFragment);
	}

	@Test
	public void openDoorAndConfirmedGateReachSelectedEntrance() {
		AppHarness.until(() -> QBChatService.getInstance().isLoggedIn() && main.mOverlayDialog == null);
		// the second page, Garden door (chat user 60002), becomes the selected entrance
		main.findViewById(R.id.btnRightEntrance).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Robolectric draws no frames: run the pager's per-frame scroll step once the scroll is over
		main.findViewById(R.id.viewPagerEntrance).computeScroll();
		View open = main.findViewById(R.id.btnOpen);
		open.performClick();
		// btnOpen disables itself at once and is enabled again only after five idle seconds.
		assertFalse(open.isEnabled());
		AppHarness.until(() -> AppHarness.starts(60002).contains("4") && !AppHarness.backend.getRequests("updateClientStatus").isEmpty());
		assertEquals("4", AppHarness.backend.getRequests("updateClientStatus").get(0).get("status"));
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(open.isEnabled());

		main.findViewById(R.id.btnOpen2).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After confirmation, 4_2 goes to 60002 and a second updateClientStatus request is
		// recorded, also with status 4.
		AppHarness.until(() -> AppHarness.starts(60002).contains("4_2") && AppHarness.backend.getRequests("updateClientStatus").size() == 2);
		assertEquals("4", AppHarness.backend.getRequests("updateClientStatus").get(1).get("status"));
	}

	@Test
	public void systemBroadcastOpensDoorThroughServiceOpenDoor() {
		// a new day's load once the first is done: the start-background-service broadcast again
		AppHarness.until(() -> AppHarness.broadcast("ACTION_DOUWNLOAD_ALL_DATA"));
		MainActivity next = AppHarness.mainScreen();
		AppHarness.until(() -> QBChatService.getInstance().isLoggedIn() && next.mOverlayDialog == null);
		// A configuration-change broadcast on its own must open the selected entrance's door.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		AppHarness.until(() -> AppHarness.starts(60001).contains("4") && !AppHarness.backend.getRequests("updateClientStatus").isEmpty());
		// The test polls until one wall-clock second has passed, so a duplicate open from the same
		// broadcast would have time to appear. The asserts then require exactly one start 4 and
		// exactly one status request.
		long settled = System.currentTimeMillis() + 1000;
		AppHarness.until(() -> System.currentTimeMillis() > settled);
		assertEquals(List.of("4"), AppHarness.starts(60001));
		assertEquals(1, AppHarness.backend.getRequests("updateClientStatus").size());
		assertEquals("4", AppHarness.backend.getRequests("updateClientStatus").get(0).get("status"));
	}

	@Test
	public void closedWhileSignedOutSignsInNoMore() {
		AppHarness.until(() -> QBChatService.getInstance().isLoggedIn());
		// the connection drops, then the main screen closes
		QBChatService.getInstance().logout(null);
		// The screen is destroyed after the logout, so the connectivity broadcast must not sign
		// the chat in again. idleMainLooper runs whatever the broadcast posted before the check.
		AppHarness.started.pause().stop().destroy();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertFalse(QBChatService.getInstance().isLoggedIn());
	}


	private static List<String> pageNames(ViewPager pager) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < pager.getChildCount(); i++)
			names.add(((TextView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0)).getText().toString());
		// Only pages the pager has made into children are counted, so this assert fails if any
		// adapter page was not created.
		assertEquals(pager.getAdapter().getCount(), names.size());
		return names;
	}
}
