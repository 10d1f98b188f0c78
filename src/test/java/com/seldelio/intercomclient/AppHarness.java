package com.seldelio.intercomclient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.quickblox.chat.QBRemote;
import com.quickblox.chat.model.QBChatMessage;

import Net.ApiNetwork;

import backend.BackendServer;
import backend.MailServer;

/**
 * Runs the app the way Android would under Robolectric: the backend and mail stand-ins on free
 * ports with the settings pointing at them, started services built from their intents, the main
 * looper idled until a condition holds.
 */
public class AppHarness {

	public static final BackendServer backend;
	public static final MailServer mail;
	private static int mailPort;

	static {
		try (ServerSocket free = new ServerSocket(0)) {
			backend = BackendServer.start(0);
			mailPort = free.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("intercom.server", backend.getBaseUrl());
		mail = MailServer.start(mailPort);
		System.setProperty("intercom.mail.host", "127.0.0.1");
		System.setProperty("intercom.mail.port", String.valueOf(mailPort));
	}

	private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

	/** The data file's tenant. */
	public static final String PHONE = "0521234567";

	/**
	 * For each test: no services running, nobody signed in to the chat service, and media info for
	 * the ring sounds, so MediaPlayer.create gives a player.
	 */
	public static void prepare() {
		// the last test's keep-alive round ends with its process
		if (services.containsKey(BackgroundService.class))
			services.get(BackgroundService.class).destroy();
		services.clear();
		// the app's static state as a new process has it
		ApiNetwork.receiver = null;
		App.setVideoChatManger(null);
		QBRemote.reset();
		backend.clearRequests();
		backendDown(false);
		// the ring loops: longer than any call, so a looping sound never ends while the clock stands
		for (int id : new int[] {R.raw.ring, R.raw.wrong_code}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
					android.net.Uri.parse("android.resource://com.seldelio.intercomclient/" + id)),
					new ShadowMediaPlayer.MediaInfo(120000, 0));
		}
		// as on a device: start() on RingPlayerGCMtest's player, which has no data source, reports an error
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			for (StackTraceElement frame : new Throwable().getStackTrace())
				if (frame.getClassName().equals("Utils.RingPlayerGCMtest"))
					shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
	}

	/**
	 * Signs the data's tenant in and runs LoadingActivity up to the main screen; the loading screen,
	 * which finished itself, is then paused and destroyed as Android does.
	 */
	public static MainActivity mainScreen() {
		LocalData.SetAuthPassword(backend.getAuthCode(PHONE));
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("phoneNumber", PHONE)).setup();
		MainActivity main = startNext(MainActivity.class);
		loading.pause().stop().destroy();
		return main;
	}

	/**
	 * The backend out of the app's reach, as when its server is down, or back in reach; the next
	 * NetworkService request brings it back too.
	 */
	public static void backendDown(boolean down) {
		NetworkService.URL_SERVER = down ? "http://127.0.0.1:1//capp.php?Request=" : NetworkService.URL_SERVER_PRODUCTON;
	}

	/** Starts each service the app asked for, on its running instance when there is one. */
	@SuppressWarnings("unchecked")
	public static void runServices() {
		// as on Android, a service that stopped itself is destroyed
		for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
			ServiceController<? extends Service> controller = it.next();
			if (shadowOf(controller.get()).isStoppedBySelf()) {
				controller.destroy();
				it.remove();
			}
		}
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// a bind by action (Firebase's) is listed too: the test that makes it plays the bind
			if (intent.getComponent() == null)
				continue;
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				ServiceController<? extends Service> controller = services.get(type);
				if (controller == null) {
					controller = Robolectric.buildService(type, intent).create();
					services.put(type, controller);
				}
				controller.withIntent(intent).startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs services and the main looper until done holds, for at most 15 s. */
	public static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			runServices();
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The last activity startNext built, to take it through its lifecycle as Android does. */
	public static ActivityController<? extends Activity> started;

	/** The next activity the app started, built and shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Class<T> type) {
		final Intent[] next = new Intent[1];
		until(() -> (next[0] = nextActivity(type)) != null);
		ActivityController<T> controller = Robolectric.buildActivity(type, next[0]).setup();
		started = controller;
		return controller.get();
	}

	/** The page MainActivity shows. */
	public static Fragment shown(MainActivity main) {
		return main.getFragmentManager().findFragmentById(R.id.mainContent);
	}

	/** The "start" codes sent to a chat user, oldest first. */
	public static List<String> starts(int userId) {
		List<String> codes = new ArrayList<>();
		for (QBChatMessage message : QBRemote.getMessagesTo(userId))
			if (message.getProperties().containsKey("start"))
				codes.add(String.valueOf(message.getProperties().get("start")));
		return codes;
	}

	/** The app sent a broadcast with this action. */
	public static boolean broadcast(String action) {
		return broadcasts(action) > 0;
	}

	/** How many broadcasts with this action the app sent. */
	public static long broadcasts(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(intent -> action.equals(intent.getAction())).count();
	}

	/** Waits for the loading's and the main page's data downloads, so none lands later. */
	public static void mainDownloadsDone() {
		until(() -> broadcasts("ACTION_DOUWNLOAD_ALL_DATA") >= 2);
	}

	private static Intent nextActivity(Class<?> type) {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()))
				return intent;
		return null;
	}
}
