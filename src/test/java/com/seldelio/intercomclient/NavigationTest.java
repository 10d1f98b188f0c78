/*
 * Drives MainActivity under Robolectric through AppHarness and checks page changes and exits: menu
 * rows and ViewManager.Replace set the page in R.id.mainContent, and Back returns to MainFragment
 * before leaving. Each test starts from setUp, which resets the harness, sets the app state to
 * UNKNOWN and waits for the main page. exitStatus turns System.exit into a returned status, so a
 * test can check the exit and go on. Timed behavior is driven by idling the main looper over set
 * spans of its clock.
 */
package com.seldelio.intercomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import Enums.EnumAppState;
import Fragments.GuestsDoorCodesFragment;
import Fragments.MainFragment;
import Fragments.MonitorFragment;
import Fragments.ReportDoorEntryFragment;
import Fragments.ReportEntryFragment;
import Fragments.SettingFragment;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	private MainActivity main;

	@Before
	public void setUp() {
		AppHarness.prepare();
		App.SetState(EnumAppState.UNKNOWN, "test");
		main = AppHarness.mainScreen();
		AppHarness.until(() -> AppHarness.shown(main) instanceof MainFragment);
	}

	@Test
	public void menuRowsOpenScreensAndBackReturnsToMainThenLeaves() {
		ListView menu = main.findViewById(R.id.listMenu);
		boolean ptt = LocalData.getPTT();
		// Row 0 flips the stored PTT setting, while the btnPTT toggle keeps the checked state it
		// had before the click.
		menu.performItemClick(null, 0, 0);
		assertEquals(!ptt, LocalData.getPTT());
		assertEquals(ptt, ((ToggleButton) main.findViewById(R.id.btnPTT)).isChecked());

		Class<?>[] screens = {MonitorFragment.class, SettingFragment.class, GuestsDoorCodesFragment.class,
				ReportDoorEntryFragment.class, MainFragment.class, ReportEntryFragment.class};
		// Row i opens screens[i]: row 1 brings back MainFragment from ReportDoorEntryFragment, and
		// row 6 leaves ReportEntryFragment shown for the Back steps below.
		int[] rows = {2, 3, 4, 5, 1, 6};
		for (int i = 0; i < rows.length; i++) {
			menu.performItemClick(null, rows[i], rows[i]);
			Class<?> screen = screens[i];
			AppHarness.until(() -> screen.isInstance(AppHarness.shown(main)));
		}

		// The first Back from ReportEntryFragment lands on MainFragment without finishing; a Back
		// on the main page then calls System.exit(2).
		main.onBackPressed();
		AppHarness.until(() -> AppHarness.shown(main) instanceof MainFragment);
		assertFalse(main.isFinishing());
		assertEquals(2, exitStatus(main::onBackPressed));
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeKeyEndsTheAppWhenIdle() {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		// The broadcast reaches its receiver through the looper, so the exit is expected within
		// one second of looper time.
		assertEquals(2, exitStatus(() -> ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)));
		assertTrue(main.isFinishing());
	}

	@Test
	public void fiveMinutesOfScreenOffEndTheAppWhenIdle() {
		// off twice, then back in the app: it stays
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		AppHarness.started.pause().resume();
		assertEquals(-1, exitStatus(() -> ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES)));
		assertFalse(main.isFinishing());

		// The count runs from this screen-off: 4 minutes pass with no exit, and one more minute, 4
		// + 1 = 5, brings exit status 2.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertEquals(-1, exitStatus(() -> ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES)));
		assertFalse(main.isFinishing());
		assertEquals(2, exitStatus(() -> ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES)));
		assertTrue(main.isFinishing());
	}

	@Test
	public void replaceKeepsTheSameTagAndBackGoesToMainFirst() {
		ViewManager views = App.getViewManager();
		Fragment first = AppHarness.shown(main);
		views.Replace(new MainFragment());
		ShadowLooper.idleMainLooper();
		// Replace with the class already shown keeps that same fragment instance.
		assertSame(first, AppHarness.shown(main));

		views.Replace(new SettingFragment());
		AppHarness.until(() -> AppHarness.shown(main) instanceof SettingFragment);
		Fragment settings = AppHarness.shown(main);
		views.Replace(new SettingFragment());
		ShadowLooper.idleMainLooper();
		assertSame(settings, AppHarness.shown(main));

		// OnBack is true when it goes back to MainFragment and false once that page is shown.
		assertTrue(views.OnBack());
		AppHarness.until(() -> AppHarness.shown(main) instanceof MainFragment);
		assertFalse(views.OnBack());

		// a page asked for after the activity saved its state still goes in
		AppHarness.started.pause().saveInstanceState(new Bundle()).stop();
		views.Replace(new SettingFragment());
		ShadowLooper.idleMainLooper();
		assertTrue(AppHarness.shown(main) instanceof SettingFragment);
	}

	/** Runs action; the status the app passed to System.exit, or -1 when it did not exit. */
	private static int exitStatus(Runnable action) {
		final int[] status = {-1};
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkPermission(Permission permission, Object context) {
			}

			@Override
			public void checkExit(int code) {
				// The status is stored before throwing, so the catch can tell an exit from any
				// other SecurityException; the throw stops the exit itself.
				status[0] = code;
				throw new SecurityException("System.exit(" + code + ")");
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
			if (status[0] == -1)
				throw e;
		} finally {
			// Restored in finally, so later code runs with the manager set before.
			System.setSecurityManager(before);
		}
		return status[0];
	}
}
