/*
 * Runs the agent end to end on Robolectric against a local offer-wall server that is started for
 * each test and reached through the HTTP proxy settings. Each listener callback is recorded in
 * events as a short string. Background work is awaited by polling events while idling the main
 * looper, and activities the agent starts are rebuilt from the intents recorded on the test
 * activity.
 */
package com.galtafen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zalvevel.AppTestRunner;
import com.zalvevel.TestSupport;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.OfferWalls;

/** The agent against the offer-wall stand-in, reached as a proxy. */
@RunWith(AppTestRunner.class)
public class GaltaFenAgentTest {
	private static final String KEY = "app-key";
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private OfferWalls server;
	private Activity activity;
	private GaltaFenAgent agent;

	@Before
	public void setUp() throws Exception {
		server = new OfferWalls(KEY);
		// start(0) lets the system choose a free port, and its result is handed to proxyTo.
		TestSupport.proxyTo(server.start(0));
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		// The agent is stopped before the server so that none of its background requests outlives
		// the server; clearing the proxy keeps later tests away from a closed port.
		if (agent != null) agent.stop();
		server.stop();
		TestSupport.proxyTo(null);
	}

	private void startAgent(String key) {
		agent = new GaltaFenAgent(activity, "app1", key, "user7", null, new GaltaFenEventListener() {
			public boolean onError(Error error) { events.add(error.name()); return true; }
			public void onReceivePoints(String points) { events.add("points " + points); }
			public void onShowOffers() { events.add("showOffers"); }
			public void onShowPopup() { events.add("showPopup"); }
			public void onClosePopup() { events.add("closePopup"); }
			public void onOffersCount(int count) { events.add("offers " + count); }
			public void onPopupCount(int count, GaltaFenAgent.PopupType type) { events.add("popup " + count); }
		});
		agent.start();
	}

	/** Runs the main looper until the background work has made the condition true. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 200 times at 25 ms, about five seconds, and idles the main looper each
		// time so that work posted to it by background threads can run.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static WebView webViewOf(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	private Activity startedActivity(Class<? extends Activity> type) {
		// Consumes the next intent started from the test activity and builds the activity it
		// names, so the test sees what the agent launched.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void showsOffersPage() throws Exception {
		startAgent(KEY);
		agent.showOffers();
		final WebView webView = webViewOf(startedActivity(OffersActivity.class));
		await(() -> events.contains("showOffers"));
		// The page is written with loadDataWithBaseURL, and its HTML carries the user id passed to
		// the agent.
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Offers for user7"));
	}

	@Test
	public void offersPageShowsHtmlWrittenAfterPauseAndResume() throws Exception {
		startAgent(KEY);
		agent.showOffers();
		ActivityController<OffersActivity> offers = Robolectric.buildActivity(OffersActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		await(() -> events.contains("showOffers"));
		agent.stop(); // no reload of its own: the test writes the fresh page
		offers.pause().resume();
		activity.getSharedPreferences(GaltaFenConfig.PREFS_FILE.get(), Context.MODE_PRIVATE).edit()
				.putString(GaltaFenConfig.PREFS_OFFERS_CACHE, "<html>fresh offers</html>").commit();
		// The page is read at once after commit with no looper idle, so the resumed activity must
		// reload as soon as the preference is written.
		assertEquals("<html>fresh offers</html>", shadowOf(webViewOf(offers.get())).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void stopDuringConfigLoadLeavesNoReloads() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// A loopback socket that is never accepted or answered, so the agent's request through it
		// as a proxy hangs until the socket closes.
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		GaltaFenConfig.RELOAD_INTERVAL.set(50);
		try {
			startAgent(KEY); // the configuration request waits on the silent server
			agent.stop();
			silent.close(); // the request fails, the configuration thread goes on
			// The failed request settles first; restoring the real proxy afterwards would let any
			// reload still scheduled reach the server and fill the cache, which the final check
			// catches.
			Thread.sleep(300);
			System.setProperty("http.proxyPort", port);
			Thread.sleep(1000);
			assertNull(activity.getSharedPreferences(GaltaFenConfig.PREFS_FILE.get(), Context.MODE_PRIVATE).getString(GaltaFenConfig.PREFS_OFFERS_CACHE, null));
		} finally {
			// The interval is reset even when the test fails, so later tests see 0 again.
			GaltaFenConfig.RELOAD_INTERVAL.set(0);
		}
	}

	@Test
	public void showsPopupAndClosesOnCommand() throws Exception {
		startAgent(KEY);
		agent.showPopup();
		Activity popup = startedActivity(PopupActivity.class);
		WebView webView = webViewOf(popup);
		await(() -> events.contains("showPopup"));
		String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("Offer 1") && !html.contains("$(window)"));
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://$close/"));
		assertTrue(popup.isFinishing() && events.contains("closePopup"));
	}

	@Test
	public void reportsCounts() throws Exception {
		startAgent(KEY);
		agent.queryOffersCount();
		agent.queryPopupCount();
		await(() -> events.contains("offers 3") && events.contains("popup 1"));
	}

	@Test
	public void deliversPoints() throws Exception {
		// The points are credited before the agent starts, so the first query finds them.
		server.creditGaltaFen("user7", 10);
		startAgent(KEY);
		agent.queryPoints();
		await(() -> events.contains("points 10"));
	}

	@Test
	public void reportsFraudWhenMd5IsWrong() throws Exception {
		// Any key other than the server's KEY makes the signed request fail the server's check.
		startAgent("another-key");
		agent.queryPoints();
		await(() -> events.contains("API_ERROR_FRAUD"));
		assertFalse(events.toString().contains("points"));
	}

	@Test
	public void tweakDrivesProgressAndRoutesLinks() {
		WebView webView = new WebView(activity);
		ProgressBar progress = new ProgressBar(activity);
		GaltaFenWebViewTweak.tweak(webView, null, progress, command -> events.add("command " + command), false, true);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, "http://offers.offerwall.example/show", null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		client.onPageFinished(webView, "http://offers.offerwall.example/show");
		assertEquals(View.INVISIBLE, progress.getVisibility());
		// A link on the wall's own host stays in the WebView; a link on another host goes to a
		// newly started activity with the URL as its data.
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://offers.offerwall.example/offer?id=1"));
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://store.example/app"));
		assertEquals("http://store.example/app", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://$close/"));
		// Only the close link reaches the command callback; the external link added nothing.
		assertEquals("[command close]", events.toString());
	}
}
