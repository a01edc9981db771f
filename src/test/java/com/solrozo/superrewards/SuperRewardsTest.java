/*
 * Checks the offer wall client against a local server whose address is passed in the
 * superrewards.base_url and superrewards.port system properties. It covers the offers intent and
 * the URL its WebView loads, the loading dialog across a redirect, and the points kept between
 * queries.
 */
package com.solrozo.superrewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvevel.AppTestRunner;

import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.OfferWalls;

/** SuperRewards against the stand-in, set through superrewards.base_url/port. */
@RunWith(AppTestRunner.class)
public class SuperRewardsTest {
	private OfferWalls server;

	@Before
	public void setUp() throws Exception {
		// SRParams reads the settings once, so every test reuses the first port
		server = new OfferWalls("unused");
		// Integer.getInteger gives 0 on the first test, so any free port is taken; later tests ask
		// for that same port again.
		int port = server.start(Integer.getInteger("superrewards.port", 0));
		System.setProperty("superrewards.base_url", "http://127.0.0.1");
		System.setProperty("superrewards.port", String.valueOf(port));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void showOffersOpensWebViewWithWallUrl() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		new SuperRewards(activity.getResources(), "com.zalvevel").showOffers(activity, "app9", "user7");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The country comes from the device locale, so the expected values are built the same way.
		String cc = activity.getResources().getConfiguration().locale.getCountry();
		assertEquals("app9 user7 " + cc, intent.getStringExtra("h") + " " + intent.getStringExtra("uid") + " " + intent.getStringExtra("cc"));

		Activity wall = Robolectric.buildActivity(SRWebViewActivity.class, intent).setup().get();
		WebView webView = (WebView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(webView).getLastLoadedUrl();
		// The URL is built from the port that SRParams read, with h, uid and cc first in the query
		// and more parameters after them.
		assertTrue(url, url.startsWith("http://127.0.0.1:" + SRParams.port + "/super/offers?h=app9&uid=user7&cc=" + cc + "&"));
		try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// Fetching the URL for real checks that the server answers it with the user's offers;
			// the \\A delimiter reads the whole stream as one token.
			assertTrue(page.useDelimiter("\\A").next().contains("offers for user7"));
		}
	}

	@Test
	public void redirectBeforePageFinishLeavesNoLoadingDialog() {
		Activity wall = Robolectric.buildActivity(SRWebViewActivity.class, new Intent()).setup().get();
		WebView webView = (WebView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, "http://127.0.0.1/super/offers", null);
		// Two page starts come before one finish, and the loading dialog must still end up
		// dismissed.
		client.onPageStarted(webView, "http://127.0.0.1/super/offers?page=2", null); // redirected before it finished
		client.onPageFinished(webView, "http://127.0.0.1/super/offers?page=2");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void userPointsReportsRiseOnSecondCall() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		server.creditSuperRewards("user7", 5);
		SRUserPoints points = new SRUserPoints(activity);
		// A new SRUserPoints is made each time, yet the second reports only the 3 new points and a
		// total of 8, so the previous total is kept outside the instance.
		assertTrue(points.updatePoints("app9", "user7"));
		assertEquals(5, points.getNewPoints());

		server.creditSuperRewards("user7", 3);
		points = new SRUserPoints(activity);
		assertTrue(points.updatePoints("app9", "user7"));
		assertEquals(3, points.getNewPoints());
		assertEquals(8, points.getTotalPoints());
	}
}
