/*
 * Drives the app's activities under Robolectric and routes its HTTP traffic to local test servers
 * through the JVM-wide http.proxyHost and http.proxyPort properties. host() starts the shared
 * ContestServer once and must run before anything that reaches the network, because seeded(),
 * withFailingServer() and failing() change only the port. waitFor() is the common polling loop: it
 * idles the main looper so that posted callbacks run and results of background requests become
 * visible. tab() and next() build activities from intents the app itself recorded.
 */
package com.pelnelio.oohaction;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ContestServer;

/**
 * Does Android's part for the start and the tests: the server stand-in, storage, started
 * activities and the activities of tabs.
 */
public class AppRunner {
	private static ContestServer server;

	/**
	 * Starts the contest server stand-in once for this sandbox, points the proxy at it and mounts
	 * storage.
	 */
	public static ContestServer host() {
		// The server is started only on the first call; an IOException from start is rethrown
		// unchecked so callers need no throws clause.
		if (server == null) {
			try {
				server = ContestServer.start();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		// These properties are set on every call, not only the first, so host() also returns the
		// proxy from a seeded or failing server to the main one.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return server;
	}

	/**
	 * Starts another server stand-in on the given seed, with the seed's pictures and files beside
	 * it, and points the proxy at it; host() points it back.
	 */
	public static ContestServer seeded(String json) throws java.io.IOException {
		java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("seed");
		for (String files : new String[] { "pics", "download" }) {
			// The pics and download folders are linked rather than copied from stubs/server,
			// resolved against the working directory, so the new server finds them beside
			// seed.json.
			java.nio.file.Files.createSymbolicLink(dir.resolve(files), new File("stubs/server", files).getAbsoluteFile().toPath());
		}
		java.nio.file.Files.write(dir.resolve("seed.json"), json.getBytes("UTF-8"));
		ContestServer other = ContestServer.start(dir.resolve("seed.json").toString());
		// Only the port changes, so an earlier host() call must already have set the proxy host.
		// The temp directory is left in place.
		System.setProperty("http.proxyPort", String.valueOf(other.port()));
		return other;
	}

	/** Builds the activity of a tab from its recorded intent and shows it in its TabActivity. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(TabActivity parent, String tag) {
		Intent intent = shadowOf(shadowOf(parent.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent);
		// The parent is set before create so that the child's getParent() returns the TabActivity
		// throughout its lifecycle.
		shadowOf(controller.get()).setParent(parent);
		Activity child = controller.create().start().postCreate(null).resume().get();
		ViewGroup content = (ViewGroup) parent.findViewById(android.R.id.tabcontent);
		// Clearing the content first leaves only this child's decor view in the tab, which lookups
		// and screenshots on the parent then see.
		content.removeAllViews();
		content.addView(child.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idle();
		return (T) child;
	}

	/** Starts the activity that the given one asked for, waiting up to ten seconds for the ask. */
	public static Activity next(Activity from) {
		// This polls because the start may come from a callback after a background task.
		// getNextStartedActivity also removes the intent it returns.
		Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
		return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
	}

	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the supplier gives non-null (or true), for at most ten seconds. */
	public static <T> T waitFor(java.util.function.Supplier<T> what) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs only tasks already posted to the main looper. Work on other threads
			// lands there later, hence the sleep between rounds.
			shadowOf(Looper.getMainLooper()).idle();
			T value = what.get();
			// Boolean.FALSE counts as not ready, so a Supplier<Boolean> waits for true. On timeout
			// the last value is returned as it is, null or false included, so callers must check
			// it themselves.
			if ((value != null && !Boolean.FALSE.equals(value)) || System.currentTimeMillis() > end) {
				return value;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs check twice: with a server that answers "<html>", then with no server at all. */
	public static void withFailingServer(Runnable check) throws java.io.IOException {
		HttpServer html = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		html.createContext("/", ex -> {
			// The length 6 is the byte length of "<html>", so the reply is complete, well-formed
			// HTTP whose body is only an HTML fragment.
			ex.sendResponseHeaders(200, 6);
			ex.getResponseBody().write("<html>".getBytes());
			ex.close();
		});
		html.start();
		try {
			System.setProperty("http.proxyPort", String.valueOf(html.getAddress().getPort()));
			ShadowToast.reset();
			check.run();
			// Stopping the server makes the second run meet a closed port at the proxy address.
			html.stop(0);
			ShadowToast.reset();
			check.run();
		} finally {
			// This runs even if check throws. It returns the proxy to the main server, never to a
			// seeded one.
			host();
		}
	}

	/** Runs action under withFailingServer until each failure's toast shows, then restores the proxy. */
	public static void failing(Runnable action) throws java.io.IOException {
		// The port is saved so that a test using seeded() gets its own server back after
		// withFailingServer's finally has reset the port. If action throws, this restore is
		// skipped.
		String port = System.getProperty("http.proxyPort");
		withFailingServer(() -> {
			action.run();
			waitFor(() -> ShadowToast.getLatestToast() != null);
		});
		System.setProperty("http.proxyPort", port);
	}

	/** Saves what the activity shows as target/screens/name.png. */
	public static void screenshot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		// An exact 480 by 800 measure and layout gives every screenshot the same size. The pixels
		// are real only under native graphics mode, which AppStart requests.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
