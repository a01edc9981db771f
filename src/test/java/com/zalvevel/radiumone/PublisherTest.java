package com.zalvevel.radiumone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zalvevel.AppTestRunner;
import com.zalvevel.R;
import com.zalvevel.TestSupport;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.OfferWalls;

/** The publisher activity against the panel stand-in, reached as a proxy. */
@RunWith(AppTestRunner.class)
public class PublisherTest {

	@Test
	public void loadsItsPage() throws Exception {
		OfferWalls server = new OfferWalls("unused");
		TestSupport.proxyTo(server.start(0));
		try {
			Publisher publisher = Robolectric.setupActivity(Publisher.class);
			// webView is private, so it is read by reflection; renaming that field breaks this
			// test.
			Field field = Publisher.class.getDeclaredField("webView");
			field.setAccessible(true);
			// The expected prefix is SERVER_URL up to and including its '?', so appId must be the
			// first query parameter.
			String url = shadowOf((WebView) field.get(publisher)).getLastLoadedUrl();
			// the request to the panel carries the app id from the manifest
			assertTrue(url, url.startsWith(Publisher.SERVER_URL.substring(0, Publisher.SERVER_URL.indexOf('?') + 1)
					+ "appId=" + publisher.getString(R.string.radium_app_id) + "&"));
			// the panel answers the same request with its page
			assertTrue(Publisher.offersAvailable(publisher));
		} finally {
			// The proxy is cleared in finally, so a failed assertion does not leave later tests
			// routed to a stopped server.
			server.stop();
			TestSupport.proxyTo(null);
		}
	}
}
