package com.seldelio.intercomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.internet.MimeMessage;

import DataBases.DBEntrance;
import DataBases.DBMonitor;
import Models.Entrance;
import Models.Monitor;
import backend.BackendServer;

/** Sign-in, first load, return visit, diagnostic mail; sign-in and load errors. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoadTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppHarness.prepare();
	}

	@Test
	public void signInByPhoneOpensLoading() {
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		StartActivity start = controller.get();
		sendPhone(start, AppHarness.PHONE);
		// the user leaves and comes back before the reply: it still ends the progress
		controller.pause().resume();
		AppHarness.until(() -> start.findViewById(R.id.llSmsPassword).getVisibility() == View.VISIBLE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		((EditText) start.findViewById(R.id.etSmsmPassword)).setText(AppHarness.backend.getAuthCode(AppHarness.PHONE));
		((Button) start.findViewById(R.id.btnConfirmSms)).performClick();
		LoadingActivity loading = AppHarness.startNext(LoadingActivity.class);
		assertEquals(AppHarness.PHONE, loading.getIntent().getStringExtra("phoneNumber"));
		assertEquals(AppHarness.backend.getAuthCode(AppHarness.PHONE), LocalData.GetAuthPassword());
	}

	@Test
	public void startErrorsToastOrStay() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		sendPhone(start, "");
		AppHarness.until(() -> start.getString(R.string.er_inavalid_param).equals(ShadowToast.getTextOfLatestToast()));
		sendPhone(start, "0500000000");
		AppHarness.until(() -> start.getString(R.string.er_tenant_not_found).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, start.findViewById(R.id.llSmsPassword).getVisibility());

		sendPhone(start, AppHarness.PHONE);
		AppHarness.until(() -> start.findViewById(R.id.llSmsPassword).getVisibility() == View.VISIBLE);
		((EditText) start.findViewById(R.id.etSmsmPassword)).setText("000000");
		((Button) start.findViewById(R.id.btnConfirmSms)).performClick();
		AppHarness.until(() -> true);
		assertEquals(View.VISIBLE, start.findViewById(R.id.llSmsPassword).getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(start.isFinishing());
	}

	@Test
	public void firstLoadStoresDataAndRegistersDevice() {
		setPushToken("token-first-load");
		MainActivity main = AppHarness.mainScreen();

		assertEquals("token-first-load", LocalData.GetDeviceId());
		List<String> entrances = new ArrayList<>();
		for (Entrance entrance : DBEntrance.GetAll())
			entrances.add(entrance.Name);
		Collections.sort(entrances);
		assertEquals(Arrays.asList("Doorman", "Flat 14 door", "Garden door", "Main entrance"), entrances);
		List<String> monitors = new ArrayList<>();
		for (Monitor monitor : DBMonitor.GetAll())
			monitors.add(monitor.Name);
		Collections.sort(monitors);
		assertEquals(Arrays.asList("Bedroom", "Kitchen"), monitors);

		BackendServer.Request register = AppHarness.backend.getRequests("registerdevice").get(0);
		assertEquals(AppHarness.PHONE, register.get("cellular"));
		assertEquals("token-first-load", register.get("token"));
		assertEquals("12", register.get("appartmentno"));
		assertEquals(AppHarness.PHONE, LocalData.GetCellolar());
		assertTrue(AppHarness.broadcast(BroadcastReceiverBackgrounService.START_ACTION));
		// the receiver started BackgroundService, whose first keep-alive round sends the heartbeats
		AppHarness.until(() -> AppHarness.broadcast("com.google.android.intent.action.MCS_HEARTBEAT"));
		assertFalse(main.isFinishing());
	}

	@Test
	public void loadGoesOnAfterPauseAndResume() {
		LocalData.SetAuthPassword(AppHarness.backend.getAuthCode(AppHarness.PHONE));
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class,
				new Intent(app, LoadingActivity.class).putExtra("phoneNumber", AppHarness.PHONE)).setup();
		// the screen goes off while the download runs and on again after it
		loading.pause();
		AppHarness.until(() -> AppHarness.broadcast(LoadingActivity.ACTION_DOUWNLOAD_ALL_DATA));
		loading.resume();
		AppHarness.startNext(MainActivity.class);
		assertTrue(loading.get().isFinishing());
	}

	@Test
	public void loadErrorsToastAndFinish() {
		// gettenantdetail answers 8406 (wrong SMS code), 8405 (unknown phone), 8404 (no phone):
		// the chain stops at its first step, no device is registered
		LocalData.SetAuthPassword("000000");
		for (String phone : new String[] {AppHarness.PHONE, "0500000000", ""}) {
			ShadowToast.reset();
			LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class,
					new Intent(app, LoadingActivity.class).putExtra("phoneNumber", phone)).setup().get();
			AppHarness.until(loading::isFinishing);
			assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(3, AppHarness.backend.getRequests("gettenantdetail").size());
		assertTrue(AppHarness.backend.getRequests("getbuildingdetailpublic").isEmpty());
		assertTrue(AppHarness.backend.getRequests("registerdevice").isEmpty());
		assertNull(LocalData.GetCellolar());

		// the connection is lost once the tenant's details are in: the building's request fails
		String code = AppHarness.backend.getAuthCode(AppHarness.PHONE);
		LocalData.SetAuthPassword(code);
		ShadowToast.reset();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class,
				new Intent(app, LoadingActivity.class).putExtra("phoneNumber", AppHarness.PHONE)).setup().get();
		AppHarness.runServices();
		// after the download's own receiver, which asks for the building
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AppHarness.backendDown(true);
			}
		}, new IntentFilter("gettenantdetail&cellular=" + AppHarness.PHONE + "&authcode=" + code));
		AppHarness.until(loading::isFinishing);
		assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
		assertTrue(AppHarness.backend.getRequests("getbuildingdetailpublic").isEmpty());
	}

	@Test
	public void returnVisitSameDayMainNewDayLoading() {
		LocalData.SetCellolar(AppHarness.PHONE);
		LocalData.getNeedToUpdate(); // today's visit

		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());

		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("LAST_UPDATE", "01/01/2000").commit();
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(AppHarness.PHONE, next.getStringExtra("phoneNumber"));
		assertTrue(start.isFinishing());
	}

	@Test
	public void startSendsDiagnosticMail() throws Exception {
		int before = AppHarness.mail.getReceivedMessages().length;
		LocalData.SetCellolar(AppHarness.PHONE);
		Robolectric.buildActivity(StartActivity.class).setup();
		AppHarness.until(() -> mailWith("LocalData.GetCellolar(): " + AppHarness.PHONE, before) != null);
		MimeMessage mail = mailWith("LocalData.GetCellolar(): " + AppHarness.PHONE, before);
		assertTrue(mail.getSubject().startsWith("IntercomClient run "));
		assertTrue(String.valueOf(mail.getContent()).contains("LocalData.getNeedToUpdate(): true"));
		assertEquals("reports@mail.example", mail.getAllRecipients()[0].toString());
	}

	@Test
	public void failedMailEndsAtTheError() throws Exception {
		List<String> calls = new CopyOnWriteArrayList<>();
		String port = System.getProperty("intercom.mail.port");
		try (ServerSocket closed = new ServerSocket(0)) {
			// no mail server on this port
			System.setProperty("intercom.mail.port", String.valueOf(closed.getLocalPort()));
		}
		try {
			SendMail.sendMail("report", new SendMail.SendEmailListener() {
				@Override
				public void onSendSuccess() {
					calls.add("onSendSuccess");
				}

				@Override
				public void onSendError() {
					calls.add("onSendError");
				}
			});
			AppHarness.until(() -> !calls.isEmpty());
			Thread.sleep(500);
			assertEquals(List.of("onSendError"), calls);
		} finally {
			System.setProperty("intercom.mail.port", port);
		}
	}

	private static void sendPhone(StartActivity start, String phone) {
		((EditText) start.findViewById(R.id.etPhoneNamber)).setText(phone);
		((Button) start.findViewById(R.id.btnConfirm)).performClick();
	}

	private static MimeMessage mailWith(String text, int from) {
		MimeMessage[] messages = AppHarness.mail.getReceivedMessages();
		for (int i = from; i < messages.length; i++) {
			try {
				if (String.valueOf(messages[i].getContent()).contains(text))
					return messages[i];
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return null;
	}

	/**
	 * Plays Google's part: the push token Firebase holds for this app. FirebaseApp outlives the test's
	 * Application, so it is made again on this one before the token is stored where Firebase reads it.
	 */
	static void setPushToken(String token) {
		Application app = RuntimeEnvironment.getApplication();
		FirebaseApp.getInstance().delete();
		FirebaseInstanceId.clearInstancesForTest();
		FirebaseApp.initializeApp(app);
		app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
				.putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*", "{\"token\":\"" + token
						+ "\",\"appVersion\":\"33\",\"timestamp\":" + System.currentTimeMillis() + "}")
				.commit();
	}
}
