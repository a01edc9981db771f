/*
 * Launches MainActivity and checks that its layout's first view shows the app name and that the
 * options menu is created with a Settings item.
 */
package com.solrozo.superrewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvevel.AppTestRunner;
import com.zalvevel.R;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsLayoutAndSettingsMenu() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Zalvevel", ((TextView) layout.getChildAt(0)).getText().toString());
		RoboMenu menu = new RoboMenu(activity);
		// onCreateOptionsMenu must return true for the menu to be shown.
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
	}
}
