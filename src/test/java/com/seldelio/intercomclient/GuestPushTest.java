/*
 * Drives a guest push through the app's messaging service under Robolectric and checks the
 * notification it posts and the guest screen it opens. The test waits for the chat login and
 * backgrounds the main screen. It then feeds the payload through push and reads the posted
 * notification from the shadow NotificationManager. Sending the notification's content intent
 * starts the next MainActivity. guest then looks up the row whose ix matches in the open guest
 * fragment's list adapter. A second push while that screen is on top must cause another list load
 * and a newly selected guest object.
 */
package com.seldelio.intercomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.quickblox.chat.QBChatService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import Enums.EnumAppState;
import Fragments.GuestsDoorCodesFragment;
import Models.DoorGuest;

@RunWith(RobolectricTestRunner.class)
public class GuestPushTest {

	/**
	 * The ix of 1 is what guest(1) later matches, and the body is what the notification title must
	 * equal.
	 */
	static final String GUEST_ENTERED = "{\"action\":2,\"body\":\"Moshe came in\",\"ix\":1}";

	@Before
	public void setUp() {
		// Static state carries across tests, so it is reset first. Clearing isOnTop makes the
		// first push behave as if the guest screen were closed.
		AppHarness.prepare();
		App.SetState(EnumAppState.UNKNOWN, "test");
		GuestsDoorCodesFragment.isOnTop = false;
	}

	@Test
	public void guestPushNotifiesAndOpensGuestMarked() throws Exception {
		MainActivity main = AppHarness.mainScreen();
		AppHarness.until(() -> QBChatService.getInstance().isLoggedIn());
		// left by Home
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);

		push(GUEST_ENTERED);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// get(0) throws if the push posted nothing, so this line also checks that a notification
		// exists.
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Moshe came in", shadowOf(notification).getContentTitle());
		// from Android 8 on, a notification without a channel is dropped
		assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));

		notification.contentIntent.send();
		MainActivity opened = AppHarness.startNext(MainActivity.class);
		// Idling the main looper for half a second lets work posted by the newly started activity
		// run before the polling starts.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// guest(1) is checked for null before isSelected because the list may not be loaded yet.
		AppHarness.until(() -> GuestsDoorCodesFragment.isOnTop && guest(1) != null && guest(1).isSelected());
		assertTrue(opened.getFragmentManager().findFragmentById(R.id.mainContent) instanceof GuestsDoorCodesFragment);

		// the open guest screen reloads its list and marks the guest of a new push
		int loads = AppHarness.backend.getRequests("getlistguests").size();
		// shown holds the object from the first load. After a reload the list holds a new
		// DoorGuest, so the reference inequality below proves the list was rebuilt.
		DoorGuest shown = guest(1);
		push(GUEST_ENTERED);
		// loads was captured before the push, so only a getlistguests request made after it
		// counts.
		AppHarness.until(() -> AppHarness.backend.getRequests("getlistguests").size() > loads && guest(1) != shown && guest(1).isSelected());
	}

	/** Google's side of a push: the payload under "Alert" handed to the app's messaging service. */
	private static void push(String payload) {
		Bundle data = new Bundle();
		data.putString("Alert", payload);
		Robolectric.buildService(GcmIntentService.class).create().get().onMessageReceived(new RemoteMessage(data));
	}

	/** The guest with this ix in the open guest screen's list, or null. */
	private static DoorGuest guest(int ix) {
		// getView() is called on the static fragment instance, so callers use this only once the
		// guest screen is up. An adapter that is not set yet gives null, and the loop treats that
		// as not found.
		ListAdapter list = ((ListView) GuestsDoorCodesFragment.guestsDoorCodesFragment.getView().findViewById(R.id.lvCodes)).getAdapter();
		// The scan returns the first match. If two rows share an ix, only the earlier one is
		// found.
		for (int i = 0; list != null && i < list.getCount(); i++)
			if (((DoorGuest) list.getItem(i)).getIx() == ix)
				return (DoorGuest) list.getItem(i);
		return null;
	}
}
