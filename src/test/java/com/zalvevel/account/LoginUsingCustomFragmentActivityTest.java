/*
 * Builds the custom-fragment login activity through its full create-start-resume cycle and checks
 * that the first child of the first view under the window's content frame is a text reading
 * Zalvevel.
 */
package com.zalvevel.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvevel.AppTestRunner;

@RunWith(AppTestRunner.class)
public class LoginUsingCustomFragmentActivityTest {

	@Test
	public void showsCustomFragmentLayout() {
		LoginUsingCustomFragmentActivity activity = Robolectric.setupActivity(LoginUsingCustomFragmentActivity.class);
		FrameLayout layout = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Zalvevel", ((TextView) layout.getChildAt(0)).getText().toString());
	}
}
