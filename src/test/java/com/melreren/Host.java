package com.melreren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.melreren.service.PlayerService;
import com.melreren.thread.MediaThread;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The parts of the phone that Robolectric leaves to the caller: the content server stand-in behind
 * the app's addresses, the app's services running the intents that the app starts, and a media
 * player device that knows how long each mp3 it can open lasts.
 */
public class Host {
	private static ContentServer server;
	private static Application application;
	private static final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
	private static int startId;
	private static int port;
	private static ShadowMediaPlayer player;
	/** The intents handed to the services, oldest first. */
	public static final java.util.List<Intent> handed = new java.util.ArrayList<Intent>();

	/** Call first in every test and run: points the app's addresses at the content server. */
	public static ContentServer setUp() throws IOException {
		if (server == null) {
			server = new ContentServer(new File("stubs/server/data"));
			port = server.start();
			// The server starts once and stays up for the whole run. Every test reaches it through
			// this proxy, and setServerReachable only switches the port.
			System.setProperty("http.proxyHost", "127.0.0.1");
		}
		setServerReachable(true);
		application = RuntimeEnvironment.getApplication();
		services.clear();
		handed.clear();
		// Keeps the newest player the app creates; waitUntilPlaying watches it.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
		return server;
	}

	/**
	 * Call last in every test: waits out the app's background threads and runs what they post
	 * while this test's screens are still there, then ends the services, so that none of it
	 * reaches the next test.
	 */
	public static void tearDown() throws InterruptedException {
		waitUntil("the app's background threads to end", 10000, () -> {
			if (appThreadsRun()) {
				return false;
			}
			pump(); // what the last of them posted
			// Pumping can hand on intents that start new work, so the threads are looked at again
			// after it.
			return !appThreadsRun();
		});
		for (Service service : services.values()) {
			service.onDestroy();
			if (service instanceof PlayerService) {
				// Joined so that the loop's last run ends within this test.
				ReflectionHelpers.<Thread>getField(service, "progressThread").join();
			}
		}
		services.clear();
		shadowOf(Looper.getMainLooper()).idle(); // a last progress report
	}

	/**
	 * Whether a thread runs the app's code, or has started and runs nothing yet; the progress loops
	 * of the running player services, which end only with their service, don't count. The player
	 * commands queued for MediaThread's worker are run first.
	 */
	private static boolean appThreadsRun() {
		try {
			ReflectionHelpers.<java.util.concurrent.ExecutorService>getStaticField(MediaThread.class, "commands")
					.submit(() -> { }).get();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		java.util.Set<Object> loops = new java.util.HashSet<Object>();
		for (Service service : services.values()) {
			if (service instanceof PlayerService) {
				loops.add(ReflectionHelpers.getField(service, "progressThread"));
			}
		}
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			Thread thread = entry.getKey();
			ThreadGroup group = thread.getThreadGroup();
			// The waiting thread and the player progress loops are never counted.
			if (thread == Thread.currentThread() || loops.contains(thread)) {
				continue;
			}
			// A thread with no frames yet counts, unless it is in the system group.
			if (entry.getValue().length == 0 && group != null && !group.getName().equals("system")) {
				return true;
			}
			for (StackTraceElement frame : entry.getValue()) {
				// The app's classes are in the packages below com.melreren; the harness and tests are in it.
				if (frame.getClassName().matches("com\\.melreren\\.\\w+\\..*")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Cuts the way to the content server (a closed port) or gives it back. */
	public static void setServerReachable(boolean reachable) {
		// Nothing listens on port 1, so every HTTP request through the proxy fails to connect.
		System.setProperty("http.proxyPort", String.valueOf(reachable ? port : 1));
	}

	/** The phone's connection as the app reads it: 0 none, 1 mobile data, 2 Wi-Fi. */
	public static void setNetwork(int state) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) application
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		int type = state == 2 ? android.net.ConnectivityManager.TYPE_WIFI : android.net.ConnectivityManager.TYPE_MOBILE;
		// State 0 leaves no active network; any other state gives a connected network of the
		// chosen type.
		shadowOf(cm).setActiveNetworkInfo(state == 0 ? null : org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED));
	}

	/** Hands the started service intents to the services, and runs the main looper once. */
	public static void pump() {
		Intent intent;
		while ((intent = shadowOf(application).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				Service service = services.get(cls);
				// There is one instance per service class, kept across starts, and each start gets
				// a new, rising start id.
				if (service == null) {
					service = Robolectric.buildService(cls).create().get();
					services.put(cls, service);
				}
				// A play command, or one without TYPE, has its track registered with the media
				// player before the service gets the intent.
				if (service instanceof PlayerService && intent.getIntExtra("TYPE", 0) == 0) {
					loadMedia(intent.getStringExtra("URL"));
				}
				handed.add(intent);
				service.onStartCommand(intent, 0, ++startId);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pumps until the app's player has started playing. */
	public static void waitUntilPlaying() {
		waitUntil("the player to start", 5000,
				() -> player != null && player.getState() == ShadowMediaPlayer.State.STARTED);
	}

	/**
	 * Runs the action while PlayerService's progress loop can't report. A report that the loop reads
	 * before a pause reaches the service, or before the track's end, can reach the screen after it
	 * took the pause or the end, and show the track playing again (the loop sends each report after
	 * it leaves the service's lock). The lock is held meanwhile, with the loop asleep or waiting for
	 * it and no report half sent; the reports sent before run first.
	 */
	public static void withReportsHeld(Runnable action) {
		Service service = services.get(PlayerService.class);
		Thread loop = ReflectionHelpers.getField(service, "progressThread");
		synchronized (service) {
			waitWithoutPumping("the progress loop to rest", 5000, () -> {
				StackTraceElement top = loop.getStackTrace()[0];
				return top.getClassName().equals(Thread.class.getName()) && top.getMethodName().equals("sleep")
						|| loop.getState() == Thread.State.BLOCKED && top.getClassName().equals(loop.getClass().getName());
			});
			// Reports posted before the lock was taken reach the screen before the action runs.
			shadowOf(Looper.getMainLooper()).idle();
			action.run();
		}
	}

	/** Runs the main looper on by the given time, in which the track ends; no report of before the end follows it. */
	public static void playToEnd(java.time.Duration time) {
		withReportsHeld(() -> shadowOf(Looper.getMainLooper()).idleFor(time));
	}

	/** Pumps until the condition holds; fails after timeoutMs. */
	public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
		waitWithoutPumping(what, timeoutMs, () -> {
			pump();
			return condition.getAsBoolean();
		});
	}

	/** Waits until the condition holds, handing no intent on and running no looper; fails after timeoutMs. */
	public static void waitWithoutPumping(String what, long timeoutMs, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// The condition is tried before the deadline, so one that already holds passes even
			// with a zero timeout.
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The last command handed to PlayerService (TYPE 0 play, 1 stop, 2 pause), or null. */
	public static Intent lastPlayerCommand() {
		// Searched newest first.
		for (int i = handed.size() - 1; i >= 0; i--) {
			if (handed.get(i).getComponent().getClassName().equals(PlayerService.class.getName())) {
				return handed.get(i);
			}
		}
		return null;
	}

	/** Robolectric's ViewFlipper changes child without the in-animation that a phone plays: plays it. */
	public static void playInAnimation(android.widget.ViewAnimator flipper) {
		android.view.animation.Animation in = flipper.getInAnimation();
		flipper.getCurrentView().startAnimation(in);
		// 100 ms past the animation's own length, so it has ended when the looper stops.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(in.computeDurationHint() + 100));
		pump();
	}

	/** Pumps for a while, for work that shows no sign when it is done. */
	public static void pumpFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			pump();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The device opens what it can read and learns its length; what it can't read fails with IOException. */
	private static void loadMedia(String url) {
		DataSource dataSource = DataSource.toDataSource(url);
		try {
			ShadowMediaPlayer.addMediaInfo(dataSource, new ShadowMediaPlayer.MediaInfo(mp3Millis(read(url)), 0));
		} catch (IOException e) {
			// The error is registered for the address, so the app's player fails on it.
			ShadowMediaPlayer.addException(dataSource, e);
		}
	}

	static byte[] read(String url) throws IOException {
		InputStream in;
		if (url.startsWith("http:")) {
			HttpURLConnection conn = com.melreren.util.HttpUtils.open(url);
			// Any status but 200 counts as unreadable media.
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			in = conn.getInputStream();
		} else {
			in = new FileInputStream(url);
		}
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private static final int[] BITRATE_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	private static final int[] BITRATE_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
	private static final int[] RATE_V1 = { 44100, 48000, 32000 };

	/** The length of an MPEG layer III stream, from its frame headers; IOException when it has none. */
	static int mp3Millis(byte[] data) throws IOException {
		int pos = 0;
		if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
			// An ID3v2 tag is skipped whole. Its size is a syncsafe number with seven bits a byte,
			// after a 10-byte header: bytes 00 00 02 01 give 2<<7|1 = 257, so frames are sought
			// from byte 267.
			pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
		}
		double seconds = 0;
		int frames = 0;
		while (pos + 4 <= data.length) {
			int h = (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xff);
			int version = (h >> 19) & 3; // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
			int bitrateIndex = (h >> 12) & 15;
			int rateIndex = (h >> 10) & 3;
			// A header counts only with an 11-bit frame sync, a known version, layer III, and
			// valid bitrate and rate indexes. Any other byte moves the search on by one, so stray
			// data between frames is passed over.
			if ((h >>> 21) != 0x7ff || version == 1 || ((h >> 17) & 3) != 1 || bitrateIndex == 0 || bitrateIndex == 15
					|| rateIndex == 3) {
				pos++;
				continue;
			}
			// MPEG-2 halves the MPEG-1 sample rates and MPEG-2.5 quarters them.
			int rate = RATE_V1[rateIndex] / (version == 3 ? 1 : version == 2 ? 2 : 4);
			int bitrate = (version == 3 ? BITRATE_V1 : BITRATE_V2)[bitrateIndex] * 1000;
			int samples = version == 3 ? 1152 : 576;
			// Frame length in bytes plus the padding bit, in integer arithmetic. MPEG-1 at 128
			// kbps and 44100 Hz gives 1152/8*128000/44100 = 417, or 418 when padded, and each such
			// frame adds 1152/44100 ≈ 26.1 ms.
			pos += samples / 8 * bitrate / rate + ((h >> 9) & 1);
			seconds += (double) samples / rate;
			frames++;
		}
		if (frames == 0) {
			throw new IOException("not an mp3");
		}
		// Truncated to whole milliseconds.
		return (int) (seconds * 1000);
	}
}
