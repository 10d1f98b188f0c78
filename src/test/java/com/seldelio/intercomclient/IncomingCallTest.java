/*
 * Exercises incoming intercom calls under Robolectric, from the push or chat message that
 * announces a call to the screens and buttons that answer it. The buttons drive chat messages to
 * the panel and status requests to the backend. Most tests follow one order. backgroundMain logs
 * in and leaves the main screen, push hands the payload to the messaging service, and openCall
 * walks the started activities until the call fragment is resumed. Static state in App, LocalData
 * and the view manager links these steps, which is why setUp resets the app state and installs a
 * new CallFragment. Results are read back through AppHarness, QBRemote, reflection and Robolectric
 * shadows.
 */
package com.seldelio.intercomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRemote;
import com.quickblox.videochat.webrtc.BaseSession;
import com.quickblox.videochat.webrtc.view.QBRTCSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import Enums.EnumAppState;
import Fragments.CallFragment;
import Fragments.ChatFragment;
import Fragments.GuestsDoorCodesFragment;
import Fragments.MainFragment;
import Fragments.VideoChatFragment;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

	/**
	 * user_id_sender 60001 is the panel the tests later expect calls and messages to go to.
	 * sender_name is the text the call and video screens must show.
	 */
	static final String ENTRANCE_CALL = "{\"action\":1,\"sender\":\"entrance_3_1\",\"user_id_sender\":60001,\"callId\":\"call-7\","
			+ "\"sender_name\":\"Main entrance\",\"entrance_id\":1,\"caller_type\":0}";

	@Before
	public void setUp() {
		AppHarness.prepare();
		App.SetState(EnumAppState.UNKNOWN, "test");
		// the call screen still held by an earlier test's activity (never destroyed) is not reused
		App.setViewManager();
		// Assigning a new, unattached CallFragment gives openCall an instance that no earlier
		// activity has shown, and openCall waits for exactly this instance.
		App.getViewManager().callFragment = new CallFragment();
		// Overlay drawing is granted by default. The Xiaomi test turns it off before its second
		// push.
		ShadowSettings.setCanDrawOverlays(true);
	}

	@Test
	public void pushRingsShowsCallerThenMissedCall() throws Exception {
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		backgroundMain();
		push(ENTRANCE_CALL);
		// While the app is backgrounded, the push leaves exactly one notification. Once the call
		// screen is up, the count must drop to zero.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());

		MainActivity main = openCall();
		CallFragment call = App.getViewManager().callFragment;
		assertEquals("Main entrance", ((TextView) call.getView().findViewById(R.id.tvSender)).getText().toString());
		assertTrue(ringPlayer().isPlaying());
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
		ImageView image = call.getView().findViewById(R.id.imgSender);
		AppHarness.until(() -> image.getDrawable() != null);

		// For a ring time of N seconds, idling N-1 seconds must leave the call screen resumed, and
		// two more seconds (N+1 in total) must end it. For example, with N = 30 the screen
		// survives 29 seconds and is gone by 31.
		ShadowLooper.idleMainLooper(LocalData.GetRingTime() - 1, TimeUnit.SECONDS);
		assertTrue(call.isResumed());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		AppHarness.until(() -> AppHarness.shown(main) instanceof MainFragment);
		// Only the end of the stored missed call is checked, and it must be the sender name.
		assertTrue(LocalData.GetMissedCall().endsWith("Main entrance"));
		// the missed call stored once: one ring timer ran
		assertEquals(1, ShadowLog.getLogsForTag("YOSI_QB").stream().filter(l -> l.msg.contains("handlerRingTime handleMessage")).count());
	}

	@Test
	public void answerButtons() {
		backgroundMain();
		push(ENTRANCE_CALL);
		MainActivity main = openCall();
		View call = App.getViewManager().callFragment.getView();
		call.findViewById(R.id.btnOpen).performClick();
		// starts(60001) lists the start values sent to the panel. btnOpen must send 4, and the
		// backend must record status 3.
		AppHarness.until(() -> AppHarness.starts(60001).contains("4") && status("3"));
		call.findViewById(R.id.btnOpen2).performClick();
		// On the call screen, btnOpen2 sends 4_2 with no confirmation dialog, unlike the video
		// screen below.
		AppHarness.until(() -> AppHarness.starts(60001).contains("4_2") && status("4"));
		call.findViewById(R.id.btnEnd).performClick();
		AppHarness.until(() -> AppHarness.shown(main) instanceof MainFragment);

		// The main activity is backgrounded again so that the second push meets the same starting
		// conditions as the first.
		background(main);
		push(ENTRANCE_CALL);
		MainActivity again = openCall();
		App.getViewManager().callFragment.getView().findViewById(R.id.btnChat).performClick();
		AppHarness.until(() -> AppHarness.shown(again) instanceof ChatFragment);
		// The chat opened from the call is titled with the caller's sender name.
		assertEquals("Main entrance", ((TextView) AppHarness.shown(again).getView().findViewById(R.id.tvName)).getText().toString());
	}

	@Test
	public void videoCallScreen() {
		backgroundMain();
		push(ENTRANCE_CALL);
		MainActivity main = openCall();
		App.getViewManager().callFragment.getView().findViewById(R.id.btnVideoChat).performClick();
		VideoChatFragment video = App.getViewManager().videoChatFragment;
		// tvTime counts down: it reads 45 once the screen is resumed and 44 after one idle second.
		AppHarness.until(() -> video.isResumed() && "45".equals(text(video, R.id.tvTime)));
		assertEquals("Main entrance", text(video, R.id.tvName));
		// Opening video sends exactly one call to the panel.
		assertEquals(1, QBRemote.getCallsTo(60001).size());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("44", text(video, R.id.tvTime));
		assertNotNull(((QBRTCSurfaceView) video.getView().findViewById(R.id.remoteVideoView)).getVideoTrack());

		BaseSession session = App.getClientSessionCallBack().CurrentSession;
		View ptt = video.getView().findViewById(R.id.pttButton);
		// Local audio is on only while the button is held: ACTION_DOWN enables it and ACTION_UP
		// disables it again.
		ptt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(session.isLocalAudioEnabled());
		ptt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertFalse(session.isLocalAudioEnabled());

		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// The speaker is on when the video call starts, and btnSpkr turns it off.
		assertTrue(audio.isSpeakerphoneOn());
		video.getView().findViewById(R.id.btnSpkr).performClick();
		AppHarness.until(() -> !audio.isSpeakerphoneOn());

		video.getView().findViewById(R.id.btnOpen).performClick();
		AppHarness.until(() -> AppHarness.starts(60001).contains("4") && status("3"));
		video.getView().findViewById(R.id.btnOpen2).performClick();
		// On the video screen, btnOpen2 first asks for confirmation, and only the dialog's
		// positive button sends 4_2.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.until(() -> AppHarness.starts(60001).contains("4_2") && status("4"));

		video.getView().findViewById(R.id.btnEnd).performClick();
		// Ending the call must both return to the main fragment and send start 7 to the panel.
		AppHarness.until(() -> AppHarness.shown(main) instanceof MainFragment && AppHarness.starts(60001).contains("7"));
	}

	@Test
	public void videoCallEndsByPanel() {
		backgroundMain();
		push(ENTRANCE_CALL);
		MainActivity main = openCall();
		App.getViewManager().callFragment.getView().findViewById(R.id.btnVideoChat).performClick();
		VideoChatFragment video = App.getViewManager().videoChatFragment;
		// Waiting for CurrentSession makes sure the panel's answers below arrive while a session
		// is live.
		AppHarness.until(() -> video.isResumed() && App.getClientSessionCallBack().CurrentSession != null);

		// The panel's reply decides the toast: 12 gives door_opened, 12_2 gives gate_opened, and 5
		// gives Line busy. Each reply also returns the app to the main fragment.
		answer(60001, "12");
		AppHarness.until(() -> AppHarness.shown(main) instanceof MainFragment);
		assertEquals(main.getString(R.string.door_opened), ShadowToast.getTextOfLatestToast());

		// again from the main page's entrance call button
		callFromMainPage(main, video);
		answer(60001, "12_2");
		AppHarness.until(() -> AppHarness.shown(main) instanceof MainFragment);
		assertEquals(main.getString(R.string.gate_opened), ShadowToast.getTextOfLatestToast());

		callFromMainPage(main, video);
		// ended counts the messages already sent, so skip(ended) looks only at messages sent after
		// the hang-up for a start of 7.
		int ended = QBRemote.getMessagesTo(60001).size();
		assertTrue(QBRemote.hangUp());
		AppHarness.until(() -> AppHarness.shown(main) instanceof MainFragment
				&& QBRemote.getMessagesTo(60001).stream().skip(ended).anyMatch(m -> "7".equals(m.getProperties().get("start"))));

		callFromMainPage(main, video);
		answer(60001, "5");
		AppHarness.until(() -> AppHarness.shown(main) instanceof MainFragment);
		assertEquals("Line busy", ShadowToast.getTextOfLatestToast());

		// the call's seconds run out (an entrance: 20)
		callFromMainPage(main, video);
		// After 19 seconds the video screen is still up. Two more seconds make 21, which passes
		// the 20-second limit.
		ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
		assertTrue(video.isResumed());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		AppHarness.until(() -> AppHarness.shown(main) instanceof MainFragment);
	}

	@Test
	public void monitorCallByChatOpensCallScreen() {
		backgroundMain();
		// Here the call arrives as a chat message from user 70001 instead of a push. The message
		// has start 14 and the call payload under data, with caller_type 1 and sender_name
		// Kitchen.
		Map<String, String> properties = new HashMap<>();
		properties.put("start", "14");
		properties.put("data", "{\"action\":1,\"sender\":\"monitor_3_12_1\",\"user_id_sender\":70001,\"callId\":\"call-22\","
				+ "\"sender_name\":\"Kitchen\",\"entrance_id\":0,\"caller_type\":1}");
		QBRemote.sendMessage(70001, "", properties);

		openCall();
		CallFragment call = App.getViewManager().callFragment;
		assertEquals("Kitchen", ((TextView) call.getView().findViewById(R.id.tvSender)).getText().toString());
		// The call fragment keeps the sender id from the message's payload.
		assertEquals(70001, call.user_id_sender);
	}

	@Test
	public void callPushIgnoredWhenBusyOrSilenced() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		GuestsDoorCodesFragment.isOnTop = false;
		// In BUSY state the push starts no activity. getNextStartedActivity returns null when
		// nothing was started.
		App.SetState(EnumAppState.BUSY, "test");
		push(ENTRANCE_CALL);
		assertNull(app.getNextStartedActivity());

		App.SetState(EnumAppState.UNKNOWN, "test");
		LocalData.SetIsSilenceMode(true);
		// LocalTime arithmetic wraps at midnight, so near midnight these windows cross it
		// themselves. For example, at 00:30 the first window runs from 23:30 to 01:30 and still
		// holds now.
		LocalTime now = LocalTime.now();
		silence(now.minusHours(1), now.plusHours(1));
		push(ENTRANCE_CALL);
		assertNull(app.getNextStartedActivity());
		// a window across midnight that holds now: 23:59 to an hour from now, or an hour ago to 00:01
		if (now.getHour() < 12)
			silence(LocalTime.of(23, 59), now.plusHours(1));
		else
			silence(now.minusHours(1), LocalTime.of(0, 1));
		push(ENTRANCE_CALL);
		assertNull(app.getNextStartedActivity());

		// A window wholly in the future does not hold now, so the call goes through and the
		// started intent carries sender_name.
		silence(now.plusHours(1), now.plusHours(2));
		push(ENTRANCE_CALL);
		assertEquals("Main entrance", app.getNextStartedActivity().getStringExtra("sender_name"));

		// no sender: a guest door code update, not a call
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Earlier notifications are cleared so that get(0) below returns the guest update's
		// notification.
		notifications.cancelAll();
		push("{\"action\":2,\"body\":\"Moshe came in\",\"ix\":1}");
		assertNull(app.getNextStartedActivity());
		assertEquals("Moshe came in", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
	}

	@Test
	public void xiaomiWithoutOverlayRingsShortAfterACall() throws Exception {
		backgroundMain();
		push(ENTRANCE_CALL);
		MainActivity main = openCall();
		// as on a device: a released player throws
		shadowOf(ringPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		App.getViewManager().callFragment.getView().findViewById(R.id.btnEnd).performClick();
		AppHarness.until(() -> AppHarness.shown(main) instanceof MainFragment);
		background(main);

		// The second push comes with brand Xiaomi and no overlay permission, and the ring player
		// must still be playing afterwards.
		ShadowBuild.setBrand("Xiaomi");
		ShadowSettings.setCanDrawOverlays(false);
		push(ENTRANCE_CALL);
		assertTrue(ringPlayer().isPlaying());
	}

	private static void silence(LocalTime from, LocalTime to) {
		// Times are stored zero-padded as HH:mm, so 6:05 is written as 06:05.
		LocalData.SetTimeFrom(String.format("%02d:%02d", from.getHour(), from.getMinute()));
		LocalData.SetTimeTo(String.format("%02d:%02d", to.getHour(), to.getMinute()));
	}

	/** The main screen, signed in to the chat, with its data refresh done, then left by Home. */
	private static MainActivity backgroundMain() {
		MainActivity main = AppHarness.mainScreen();
		AppHarness.until(() -> QBChatService.getInstance().isLoggedIn());
		AppHarness.mainDownloadsDone();
		background(main);
		return main;
	}

	private static void background(MainActivity main) {
		// The activity is paused and then stopped, but not destroyed.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
	}

	/** Google's side of a push: the payload under "Alert" handed to the app's messaging service. */
	private static void push(String payload) {
		Bundle data = new Bundle();
		data.putString("Alert", payload);
		// A new service instance is built and created for every push, so no instance state
		// survives between pushes.
		Robolectric.buildService(GcmIntentService.class).create().get().onMessageReceived(new RemoteMessage(data));
	}

	/** The activity the push started, up to the call screen after the chat login. */
	private static MainActivity openCall() {
		// The push starts MainActivityRestartActivity first and MainActivity second, and the
		// started activities are taken in that order.
		AppHarness.startNext(MainActivityRestartActivity.class);
		MainActivity main = AppHarness.startNext(MainActivity.class);
		// The shown fragment must be the view manager's callFragment itself, and it must also be
		// resumed.
		AppHarness.until(() -> AppHarness.shown(main) == App.getViewManager().callFragment && AppHarness.shown(main).isResumed());
		return main;
	}

	private static void callFromMainPage(MainActivity main, VideoChatFragment video) {
		AppHarness.shown(main).getView().findViewById(R.id.btnCallEntrance).performClick();
		// The button's click starts a video call. The wait ends only when the video fragment is
		// resumed and a session exists.
		AppHarness.until(() -> video.isResumed() && App.getClientSessionCallBack().CurrentSession != null);
	}

	/** The panel answers with a chat message start = code. */
	private static void answer(int panel, String code) {
		Map<String, String> properties = new HashMap<>();
		properties.put("start", code);
		// The message body is empty, and only the start property carries the code.
		QBRemote.sendMessage(panel, "", properties);
	}

	private static String text(Fragment fragment, int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	/** The backend got updateClientStatus with this status. */
	private static boolean status(String status) {
		// Any updateClientStatus request recorded so far matches, not only the latest one.
		return AppHarness.backend.getRequests("updateClientStatus").stream().anyMatch(r -> status.equals(r.get("status")));
	}

	private static MediaPlayer ringPlayer() throws Exception {
		// The static field is read reflectively with a null receiver. This throws
		// NoSuchFieldException if Utils.RingPlayer declares no such field.
		java.lang.reflect.Field mp = Utils.RingPlayer.class.getDeclaredField("mp");
		mp.setAccessible(true);
		return (MediaPlayer) mp.get(null);
	}
}
