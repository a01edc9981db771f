package com.zalvevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvevel.welcometour.WelcomeTour;

import stubserver.Backend;

/**
 * The start command (see README): runs the launcher activity under Robolectric against the back-end
 * stand-in, follows the activities it opens, optionally opens a tab (-Dtab=Account), prints the texts on
 * the screen and writes a PNG of it to target/screen.png; on the welcome tour it then taps "get started".
 * The app's settings are kept in target/start-prefs.properties, so a second start is a returning user's
 * start (delete it to start anew).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * This path is relative to the working directory and survives between runs until it is
	 * deleted.
	 */
	private static final File PREFS = new File("target/start-prefs.properties");

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences(PreferenceConnector.PREF_NAME, Context.MODE_PRIVATE);
		Properties saved = new Properties();
		if (PREFS.exists()) {
			try (FileInputStream in = new FileInputStream(PREFS)) {
				saved.load(in);
			}
		}
		// Properties hold only text. "true" and "false" come back as booleans and every other
		// value as a string, so a string setting that reads "true" returns as a boolean, and
		// numeric settings return as strings.
		for (String key : saved.stringPropertyNames()) {
			String value = saved.getProperty(key);
			if (value.equals("true") || value.equals("false")) {
				prefs.edit().putBoolean(key, Boolean.parseBoolean(value)).commit();
			} else {
				prefs.edit().putString(key, value).commit();
			}
		}
		Backend backend = TestSupport.startBackend();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity;
		// Follows the chain of started activities. An activity that finishes itself and starts
		// another, such as a splash screen, is replaced by the one it started. The loop stops at
		// the first activity that stays open or starts nothing.
		do {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(cls, intent).setup().get();
			intent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		} while (activity.isFinishing() && intent != null);
		String tab = System.getProperty("tab");
		if (tab != null && activity instanceof MainActivity) {
			TestSupport.openTab((MainActivity) activity, tab);
		}
		final Activity shown = activity;
		// Runs the main looper once, gives background tasks 1.5 s to reach the back end, then runs
		// the looper again so that their posted results reach the screen before it is captured.
		TestSupport.waitFor(() -> true);
		Thread.sleep(1500);
		TestSupport.waitFor(() -> true);
		show(shown);
		if (shown instanceof WelcomeTour) {
			// As a first-time user does: page to the end of the tour and tap "get started".
			((ViewPager) shown.findViewById(R.id.pager)).setCurrentItem(2);
			shown.findViewById(R.id.gettake).performClick();
			System.out.println("Tour: \"get started\" tapped; the next start opens the main screen");
		}
		// The back end stops before the settings are written, so only the app's preferences are
		// kept, not the server's state.
		backend.stop();
		Properties out = new Properties();
		// String.valueOf turns every value into text; the reload above only restores booleans as
		// their own type.
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
			out.setProperty(e.getKey(), String.valueOf(e.getValue()));
		}
		try (FileOutputStream o = new FileOutputStream(PREFS)) {
			out.store(o, "settings kept between starts");
		}
	}

	/**
	 * Prints the texts of the activity's window and overwrites target/screen.png on each call.
	 */
	static void show(Activity activity) throws Exception {
		Bitmap bitmap = TestSupport.picture(activity);
		System.out.println("Screen: " + activity.getClass().getName());
		printTexts(activity.getWindow().getDecorView());
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	private static void printTexts(View view) {
		// Views that are not VISIBLE are skipped along with their whole subtree, so hidden texts
		// are never printed.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
