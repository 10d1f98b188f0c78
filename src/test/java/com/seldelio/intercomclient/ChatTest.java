/*
 * Plays the panel side of a QuickBlox text chat through QBRemote, sending messages from fixed user
 * ids and reading back what the app sent to them. A panel message with start "1" opens the
 * ChatFragment that the view manager holds, and the app answers with start values that
 * AppHarness.starts reports per user: a "1" on opening, a "4" for the door button, a "5" to a
 * second panel while busy and a "2" on stop. The countdown, sent and incoming text and returning
 * to MainFragment are checked along the way. The second test reaches the same chat from the call
 * screen opened by an Alert push.
 */
package com.seldelio.intercomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRemote;
import com.quickblox.chat.model.QBChatMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import DormeVel.VideoChatManager;
import Enums.EnumAppState;
import Enums.EnumCallerType;
import Fragments.CallFragment;
import Fragments.ChatFragment;
import Fragments.MainFragment;
import Utils.MyMessage;

/** Text chat with an entrance panel. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * User ids of two panels; everything sent or received is told apart by these ids.
	 */
	private static final int MAIN_ENTRANCE = 60001;
	private static final int GARDEN_DOOR = 60002;

	@Before
	public void setUp() {
		AppHarness.prepare();
		App.SetState(EnumAppState.UNKNOWN, "test");
		// Both tests run with the caller type set to ENTRANCE.
		VideoChatManager.SetTypeCaller(EnumCallerType.ENTRANCE);
	}

	@Test
	public void panelOpensChatThatSendsListsCountsDownAndStops() {
		MainActivity main = AppHarness.mainScreen();
		// The panel's messages are sent only after the app's chat login has finished.
		AppHarness.until(() -> QBChatService.getInstance().isLoggedIn());

		// An empty body with the start property set to "1" opens a chat; qbid and name identify
		// the panel, and name is shown on the chat page.
		QBRemote.sendMessage(MAIN_ENTRANCE, "", Map.of("start", "1", "qbid", "entrance_3_1", "name", "Main entrance"));
		// The same fragment object is checked again when the second panel's chat opens below.
		ChatFragment chat = App.getViewManager().chatFragment;
		AppHarness.until(() -> chat.isResumed() && chat.getView() != null);
		View view = chat.getView();
		assertEquals("Main entrance", ((TextView) view.findViewById(R.id.tvName)).getText().toString());
		assertTrue(AppHarness.starts(MAIN_ENTRANCE).contains("1"));
		assertEquals(View.VISIBLE, view.findViewById(R.id.btnOpen).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.btnOpen2).getVisibility());

		// countdown from 30, one tick a second
		TextView tvTick = view.findViewById(R.id.tvTick);
		AppHarness.until(() -> "30".equals(tvTick.getText().toString()));
		// Advances the main looper's clock by one second, so exactly one tick runs and 30 becomes
		// 29.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("29", tvTick.getText().toString());

		// send text; empty text is not sent
		EditText etMessage = view.findViewById(R.id.etMessage);
		etMessage.setText("Who is it?");
		view.findViewById(R.id.btnSend).performClick();
		etMessage.setText("");
		view.findViewById(R.id.btnSend).performClick();
		// Only the first send reaches the panel; bodies drops messages with no text, so the start
		// signals don't count.
		assertEquals(List.of("Who is it?"), bodies(MAIN_ENTRANCE));

		// incoming text listed
		QBRemote.sendMessage(MAIN_ENTRANCE, "Delivery", Map.of());
		ListView lvMessage = view.findViewById(R.id.lvMessage);
		// Two rows: the app's own message first, then the incoming one.
		AppHarness.until(() -> lvMessage.getAdapter().getCount() == 2);
		assertEquals("Who is it?", ((MyMessage) lvMessage.getAdapter().getItem(0)).Message);
		MyMessage incoming = (MyMessage) lvMessage.getAdapter().getItem(1);
		assertEquals("Delivery", incoming.Message);
		assertTrue(incoming.isIncoming);

		// door button opens the chatting panel's door
		view.findViewById(R.id.btnOpen).performClick();
		AppHarness.until(() -> AppHarness.starts(MAIN_ENTRANCE).contains("4"));

		// a second panel while busy gets "line busy"
		QBRemote.sendMessage(GARDEN_DOOR, "", Map.of("start", "1", "qbid", "entrance_3_2", "name", "Garden door"));
		AppHarness.until(() -> AppHarness.starts(GARDEN_DOOR).contains("5"));
		// The chat stays open; only the second panel gets the busy answer.
		assertTrue(chat.isResumed());

		// stop: "2" to the panel and back to the main page
		view.findViewById(R.id.btnStop).performClick();
		AppHarness.until(() -> AppHarness.starts(MAIN_ENTRANCE).contains("2"));
		Fragment shown = main.getFragmentManager().findFragmentById(R.id.mainContent);
		assertTrue(shown instanceof MainFragment);

		// the line is free again: the second panel's chat opens
		QBRemote.sendMessage(GARDEN_DOOR, "", Map.of("start", "1", "qbid", "entrance_3_2", "name", "Garden door"));
		// The second panel must have received exactly "5" and then "1", in that order.
		AppHarness.until(() -> AppHarness.starts(GARDEN_DOOR).equals(List.of("5", "1")) && chat.isResumed());
		chat.getView().findViewById(R.id.btnStop).performClick();
		// Stopping this chat sends "2" to the second panel and closes the fragment.
		AppHarness.until(() -> AppHarness.starts(GARDEN_DOOR).contains("2") && !chat.isResumed());
	}

	@Test
	public void callScreenChatButtonOpensChatWithCallerName() {
		AppHarness.mainScreen();
		AppHarness.until(() -> QBChatService.getInstance().isLoggedIn());
		// The Alert payload names the main entrance as sender and carries its user id, which the
		// chat later addresses.
		String alert = "{\"action\":1,\"sender\":\"entrance_3_1\",\"user_id_sender\":" + MAIN_ENTRANCE
				+ ",\"callId\":\"c1\",\"sender_name\":\"Main entrance\",\"entrance_id\":1,\"caller_type\":0}";
		GcmIntentService push = Robolectric.buildService(GcmIntentService.class).create().get();
		push.onMessageReceived(new RemoteMessage.Builder("intercom@fcm.googleapis.com").addData("Alert", alert).build());
		// The push leads through MainActivityRestartActivity to MainActivity, and each is started
		// in that order before the call screen is shown.
		AppHarness.startNext(MainActivityRestartActivity.class);
		AppHarness.startNext(MainActivity.class);
		CallFragment call = App.getViewManager().callFragment;
		AppHarness.until(() -> call.isResumed() && call.getView() != null);

		call.getView().findViewById(R.id.btnChat).performClick();
		ChatFragment chat = App.getViewManager().chatFragment;
		AppHarness.until(() -> chat.isResumed() && chat.getView() != null);
		assertEquals("Main entrance", ((TextView) chat.getView().findViewById(R.id.tvName)).getText().toString());
		assertTrue(AppHarness.starts(MAIN_ENTRANCE).contains("1"));
	}


	/** The texts sent to a user (messages with a body), oldest first. */
	private static List<String> bodies(int userId) {
		List<String> texts = new ArrayList<>();
		for (QBChatMessage message : QBRemote.getMessagesTo(userId))
			if (message.getBody() != null && !message.getBody().isEmpty())
				texts.add(message.getBody());
		return texts;
	}
}
