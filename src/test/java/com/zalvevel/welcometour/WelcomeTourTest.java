/*
 * Checks the welcome tour of a first run: MainActivity hands off to the tour and finishes, and the
 * tour's three pages play video on page 1 and show Get Started only on the last. Get Started saves
 * the WELCOMETOUR flag and opens MainActivity with the "firsttime" extra, which the new screen
 * stores and then shows its tabs without starting the tour again.
 */
package com.zalvevel.welcometour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalvevel.AppTestRunner;
import com.zalvevel.MainActivity;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;

@RunWith(AppTestRunner.class)
public class WelcomeTourTest {

	@Test
	public void firstRunShowsTourThenMainScreenWithFirsttime() {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
		// With no WELCOMETOUR flag saved, MainActivity starts the tour and finishes itself.
		Intent tourIntent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(WelcomeTour.class.getName(), tourIntent.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		WelcomeTour tour = Robolectric.buildActivity(WelcomeTour.class, tourIntent).setup().get();
		ViewPager pager = (ViewPager) tour.findViewById(R.id.pager);
		View getStarted = tour.findViewById(R.id.gettake);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(tour.findViewById(R.id.indicator) instanceof WelcomeTourIndicator);
		assertEquals(View.GONE, getStarted.getVisibility());

		// Idling the looper lets the pager's page-change work run before the visibility checks.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, tour.findViewById(R.id.videoView1).getVisibility());
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, tour.findViewById(R.id.videoView1).getVisibility());
		assertEquals(View.VISIBLE, getStarted.getVisibility());

		getStarted.performClick();
		Intent main = shadowOf(tour).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("firsttime", main.getStringExtra("firsttime"));
		assertTrue(PreferenceConnector.readBoolean(app, "WELCOMETOUR", false));

		MainActivity second = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// The flag saved by Get Started keeps this MainActivity from starting the tour again.
		assertEquals(null, shadowOf(second).getNextStartedActivity());
		assertEquals("firsttime", PreferenceConnector.readString(app, "FIRSTTIME", ""));
		assertTrue(second.findViewById(R.id.tabhost1).isShown());
	}

	@Test
	public void secondPageBeforeAnyAudioStopsNoPlayer() {
		// As on a device, a call that the player's state does not allow fails.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT));
		WelcomeTour tour = Robolectric.buildActivity(WelcomeTour.class).setup().get();
		((ViewPager) tour.findViewById(R.id.pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, tour.findViewById(R.id.videoView1).getVisibility());
	}
}
