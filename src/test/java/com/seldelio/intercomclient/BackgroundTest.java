/*
 * Checks the app's background work against the recording backend in AppHarness. A new Firebase
 * token reaches GcmIntentService through a bind and is registered. The keep-alive service, started
 * by its receiver, sends keepalive requests and is restarted by an alarm after its task is
 * removed. NoConnectionActivity retries and moves on once the network is back, and an uncaught
 * exception leaves a crash report in the log. Each test reads what the app started or bound
 * through the shared application's shadow.
 */
package com.seldelio.intercomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.google.firebase.messaging.FcmBroadcastProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import backend.BackendServer;

/** Push token refresh, keep-alive, no connection, crash report. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/**
	 * The Robolectric application of the current test; the started services and activities and the
	 * component bound for a bind are all read or set through shadowOf(app).
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before each test, so every test starts from AppHarness's prepared state.
		AppHarness.prepare();
	}

	@Test
	public void tokenRefreshRegistersCurrentToken() {
		// Both registrations made while the main screen loads are expected to carry token-old, so
		// it is set before the screen opens.
		StartAndLoadTest.setPushToken("token-old");
		AppHarness.mainScreen();
		// LoadingActivity registers the device, and the main screen registers it again
		AppHarness.until(() -> registered("token-old").size() == 2);

		StartAndLoadTest.setPushToken("token-new");
		// Firebase hands a new token to the messaging service as FirebaseMessaging does, through a
		// bind to it (Android's part: the bind reaches the app's GcmIntentService)
		GcmIntentService push = Robolectric.buildService(GcmIntentService.class).create().get();
		// Any bind to this component now gets the created service's binder, so the processor's
		// bind reaches push instead of finding no service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GcmIntentService.class),
				push.onBind(new Intent("com.google.firebase.MESSAGING_EVENT")));
		// The processor hands this intent to the bound service; the new token travels in the
		// "token" extra.
		new FcmBroadcastProcessor(app).process(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-new"));
		// Only one registration with the new token is expected, against two with the old one.
		AppHarness.until(() -> registered("token-new").size() == 1);
		BackendServer.Request request = registered("token-new").get(0);
		assertEquals(AppHarness.PHONE, request.get("cellular"));
		assertEquals("tenant_3_12_1", request.get("id"));
		// After the refresh, LocalData keeps the new token as the device id.
		assertEquals("token-new", LocalData.GetDeviceId());
	}

	@Test
	public void keepAliveBroadcastsAndRestartsWhenTaskRemoved() {
		// The keepalive request is expected to carry this phone number in its "cellular"
		// parameter.
		LocalData.SetCellolar(AppHarness.PHONE);
		app.sendBroadcast(new Intent(BroadcastReceiverBackgrounService.START_ACTION));
		// Idling the main looper lets the receiver run and start the service; that start is then
		// read by startedBackgroundService.
		ShadowLooper.idleMainLooper();
		ServiceController<BackgroundService> service = startedBackgroundService();
		AppHarness.until(() -> AppHarness.backend.getRequests("keepalive").size() >= 1);
		assertEquals(AppHarness.PHONE, AppHarness.backend.getRequests("keepalive").get(0).get("cellular"));
		assertTrue(AppHarness.broadcast("com.google.android.intent.action.GTALK_HEARTBEAT"));
		assertTrue(AppHarness.broadcast("com.google.android.intent.action.MCS_HEARTBEAT"));
		// started again by the receiver: the running round goes on, no second one
		service.startCommand(0, 2);
		// A deadline one second ahead in wall-clock time; waiting past it gives a second round
		// time to send, so a count still at one shows none was started.
		long settled = System.currentTimeMillis() + 1000;
		AppHarness.until(() -> System.currentTimeMillis() > settled);
		assertEquals(1, AppHarness.backend.getRequests("keepalive").size());

		service.get().onTaskRemoved(new Intent());
		// peekNextScheduledAlarm returns the earliest alarm without removing it, so the same alarm
		// can be fired below.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm restart = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, restart.getType());
		// The count is taken before the alarm fires, so the wait below proves that the restarted
		// service sent a new keepalive.
		int sent = AppHarness.backend.getRequests("keepalive").size();
		alarms.fireAlarm(restart);
		// The fired alarm must have started BackgroundService again; the helper checks that and
		// runs the new instance.
		startedBackgroundService();
		AppHarness.until(() -> AppHarness.backend.getRequests("keepalive").size() > sent);
	}

	@Test
	public void noConnectionRetriesAndGoesOnWhenOnline() {
		setOnline(false);
		// The retry below runs while the only active network is null.
		NoConnectionActivity noConnection = Robolectric.buildActivity(NoConnectionActivity.class).setup().get();
		noConnection.findViewById(R.id.btnTryConnect).performClick();
		assertEquals(app.getString(R.string.no_internet_connection),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		// A connectivity broadcast while still offline changes the connection state to 2 and
		// neither starts a screen nor closes this one.
		assertEquals(2, App.getConnectionState());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(noConnection.isFinishing());

		// connectivity back, not signed in yet: the start screen
		setOnline(true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		// Once mobile is connected the state becomes 3, StartActivity is started and this screen
		// finishes.
		assertEquals(3, App.getConnectionState());
		assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(noConnection.isFinishing());

		// retry when online and registered: the main screen
		LocalData.SetIsRegister(true);
		// A fresh NoConnectionActivity is needed because the first one has already finished.
		noConnection = Robolectric.buildActivity(NoConnectionActivity.class).setup().get();
		noConnection.findViewById(R.id.btnTryConnect).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(noConnection.isFinishing());
	}

	@Test
	public void crashReportLogged() throws InterruptedException {
		// StartActivity is set up before the crash, so the log checks below rely on the app's
		// start having run before the thread throws.
		Robolectric.buildActivity(StartActivity.class).setup();
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash for the report");
		});
		crashing.start();
		// join returns only after the thread has died, and the uncaught exception is handled on
		// that thread before it dies, so the report is logged by then.
		crashing.join();
		// Keeps the last log item under errorLog that starts with the report prefix.
		String report = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("errorLog"))
			if (item.msg.startsWith("crash errorReport: "))
				report = item.msg;
		assertTrue(report.contains("java.lang.IllegalStateException: crash for the report"));
		// The throwing frame appears as a method of this test class named after the test's lambda.
		assertTrue(report.contains("at " + BackgroundTest.class.getName() + ".lambda$crashReportLogged"));
		// The device lines must appear in this order, one per line.
		assertTrue(report.contains("Brand: " + Build.BRAND + "\nDevice: " + Build.DEVICE + "\nModel: " + Build.MODEL));
		assertTrue(report.contains("SDK: " + Build.VERSION.SDK_INT + "\nRelease: " + Build.VERSION.RELEASE));
	}

	/**
	 * Takes the next service start the app made, checks that it targets BackgroundService, and
	 * runs onCreate and then onStartCommand with flags 0 and start id 1. Each call takes one start
	 * off the queue, so it is called once per expected start.
	 */
	private ServiceController<BackgroundService> startedBackgroundService() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
	}

	/**
	 * Keeps only the registerdevice requests whose "token" parameter equals token; a request
	 * without that parameter is dropped, because token.equals(null) is false.
	 */
	private static List<BackendServer.Request> registered(String token) {
		List<BackendServer.Request> requests = AppHarness.backend.getRequests("registerdevice");
		requests.removeIf(request -> !token.equals(request.get("token")));
		return requests;
	}

	/**
	 * Wi-Fi is always reported disconnected and only mobile follows the flag; the active network
	 * is the mobile info when online and null otherwise.
	 */
	private void setOnline(boolean online) {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(connectivity).setActiveNetworkInfo(online ? mobile : null);
	}
}
