package com.zalvevel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import stubserver.Backend;

/** Helpers shared by the tests: the back-end stand-in, and waiting for background tasks. */
public final class TestSupport {

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private TestSupport() {
	}

	/** Starts a fresh back-end stand-in on a free port and points the app at it. */
	public static Backend startBackend() throws Exception {
		// Port 0 lets the system choose a free port, so tests do not clash over a fixed one.
		Backend backend = Backend.start(0);
		// This is a single global setting, so the back end started last is the one the app talks
		// to.
		Constant.missionPatrol = backend.url();
		return backend;
	}

	/** Switches the main screen to the tab with this tag and returns the tab's container. */
	public static BaseContainerFragment openTab(MainActivity activity, String tag) {
		((FragmentTabHost) activity.findViewById(R.id.tabhost1)).setCurrentTabByTag(tag);
		// Commits the tab switch now, so the tab's fragment can be found by its tag on the next
		// line.
		activity.getSupportFragmentManager().executePendingTransactions();
		return (BaseContainerFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Lays the activity's window out at 480x800 and draws it (drawn for real with GraphicsMode NATIVE). */
	public static Bitmap picture(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// EXACTLY specs force 480x800 whatever the content asks for. Layout must follow measure
		// before draw, or the views keep zero sizes.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Points the JVM's http and https proxies, which the app's fixed hosts go through, at a stand-in's port (null: none). */
	public static void proxyTo(Integer port) {
		for (String scheme : new String[] { "http", "https" }) {
			if (port == null) {
				// With null, both host and port are cleared for each scheme, returning the JVM to
				// direct connections.
				System.clearProperty(scheme + ".proxyHost");
				System.clearProperty(scheme + ".proxyPort");
			} else {
				System.setProperty(scheme + ".proxyHost", "127.0.0.1");
				System.setProperty(scheme + ".proxyPort", String.valueOf(port));
			}
		}
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time, not Robolectric's scheduler time.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked only after an idle pass, so even a condition that is always
			// true runs the looper once.
			if (condition.call()) return;
			// The short sleep gives background threads time to post their results before the next
			// idle.
			Thread.sleep(20);
		}
		// fail throws an AssertionError, so a timeout ends the test.
		fail("condition not reached in 30 s");
	}

	/** Posts a form to the back-end stand-in and returns its inner answer. */
	public static JSONObject post(Backend backend, String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The body is JSON whose "response" field is itself a JSON string, so it is parsed twice.
		return new JSONObject(new JSONObject(body).getString("response"));
	}

	/**
	 * Registers a user on the back end, credits the points as finished mission 101 (none when 0) and
	 * stores the user as registration does (USER_ID, USER_EMAIL, USER_STATUS, POINTS); returns the id.
	 */
	public static String signIn(Backend backend, String email, int points) throws Exception {
		// Form values are joined without URL encoding, so an email must not contain "&", "=" or
		// "+".
		JSONObject user = post(backend, "registration/", "email=" + email + "&password=secret")
				.getJSONObject("User Profile");
		String id = user.getString("id"), total = user.getString("points");
		// With 0 points no mission is posted, and the total stays what registration returned.
		if (points > 0)
			total = post(backend, "missionPoints", "userId=" + id + "&missionId=101&points=" + points)
					.getString("Total Points");
		Context app = RuntimeEnvironment.getApplication();
		PreferenceConnector.writeString(app, "USER_ID", id);
		PreferenceConnector.writeString(app, "USER_EMAIL", email);
		PreferenceConnector.writeString(app, "USER_STATUS", user.getString("status"));
		PreferenceConnector.writeString(app, "POINTS", total);
		return id;
	}
}
