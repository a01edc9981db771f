/*
 * Drives MainActivity as a logged-in user who has finished the welcome tour. The tests cover
 * switching between tabs that each keep their own back stack, the first countdown on the missions
 * screen fed by TimerService, and which activity instance stops that service when destroyed. setUp
 * leaves the preferences of a returning user, and the tests change USER_ID and UPDATETIMER
 * themselves.
 */
package com.zalvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import stubserver.Backend;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity activity;

	@Before
	public void setUp() {
		// A first start: the launcher hands over to the welcome tour and is destroyed; then the user logs in.
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		// These preferences make the next launch skip the tour and show the tabs.
		PreferenceConnector.writeBoolean(app, "WELCOMETOUR", true);
		PreferenceConnector.writeString(app, "USER_ID", "1001");
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	@Test
	public void tabsKeepTheirOwnBackStack() {
		FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(R.id.tabhost1);
		for (String tag : new String[] {"Missions", "Rewards", "Accomplishments"}) {
			// openTab returns the container fragment of the chosen tab, tagged with the tab's
			// name.
			assertEquals(tag, TestSupport.openTab(activity, tag).getTag());
		}
		BaseContainerFragment account = TestSupport.openTab(activity, "Account");
		assertEquals("Account", tabs.getCurrentTabTag());
		Fragment first = account.getShownFragment();
		Fragment opened = new Fragment();
		// The replacement is added with true, so the back press later returns to first.
		account.replaceFragment(opened, true);
		assertSame(opened, account.getShownFragment());

		BaseContainerFragment rewards = TestSupport.openTab(activity, "Rewards");
		// Each tab has its own container, so opening Rewards leaves the fragment shown in Account
		// in place.
		assertNotSame(account, rewards);
		TestSupport.openTab(activity, "Account");
		assertSame(opened, account.getShownFragment());

		activity.onBackPressed();
		// The pop runs as posted work, so the looper is idled before checking; the back press
		// stays inside the tab and does not finish the activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(first, account.getShownFragment());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void firstCountdownRunsFullOnTheShownScreen() throws Exception {
		Backend backend = TestSupport.startBackend();
		try {
			Fragment missions = TestSupport.openTab(activity, "Missions").getShownFragment();
			TextView timer = (TextView) missions.getView().findViewById(R.id.mission_timer_text);
			Intent started = shadowOf(app).getNextStartedService();
			// Opening the missions screen starts TimerService, and the test runs that service
			// itself from the recorded intent.
			assertEquals(TimerService.class.getName(), started.getComponent().getClassName());

			Robolectric.buildService(TimerService.class, started).create().startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
			// The first tick shows 180 at once and 179 one simulated second later.
			assertEquals("180", timer.getText().toString());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals("179", timer.getText().toString());
		} finally {
			backend.stop();
		}
	}

	@Test
	public void onlyTheActivityThatStartedTheTimerStopsItWhenDestroyed() {
		// one opened while logged out starts no timer; a later one, with the user and time left, does
		PreferenceConnector.writeString(app, "USER_ID", "");
		ActivityController<MainActivity> loggedOut = Robolectric.buildActivity(MainActivity.class).setup();
		PreferenceConnector.writeString(app, "USER_ID", "1001");
		PreferenceConnector.writeString(app, "UPDATETIMER", "90");
		ActivityController<MainActivity> timed = Robolectric.buildActivity(MainActivity.class).setup();
		loggedOut.destroy();
		// Destroying the logged-out instance, which started no timer, stops no service.
		assertNull(shadowOf(app).getNextStoppedService());
		// the one that started it stops it, though one opened later while logged out cleared the shared flag
		PreferenceConnector.writeString(app, "USER_ID", "");
		Robolectric.setupActivity(MainActivity.class);
		timed.destroy();
		assertEquals(TimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
