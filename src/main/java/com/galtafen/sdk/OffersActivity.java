/*
 * Shows cached offers HTML from shared preferences in a full-screen WebView with a centered
 * progress bar. onResume registers a preference listener and tries to load the cached HTML. If no
 * HTML is cached yet, the listener loads it once the offers cache key is written. onPause
 * unregisters the listener and deletes the cached HTML, so each resume depends on freshly written
 * content. finish tears down the WebView and reports the close to the shared event listener, and
 * onShowOffers fires at most once per activity instance.
 */
package com.galtafen.sdk;

import static com.galtafen.sdk.GaltaFenAgent.eventListener;
import static com.galtafen.sdk.GaltaFenConfig.BASE_URL;
import static com.galtafen.sdk.GaltaFenConfig.EXTRA_VERBOSE;
import static com.galtafen.sdk.GaltaFenConfig.LOG_TAG;
import static com.galtafen.sdk.GaltaFenConfig.PREFS_OFFERS_CACHE;
import static com.galtafen.sdk.GaltaFenConfig.PREFS_FILE;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

/**
 * Core offers activity
 */
public final class OffersActivity extends Activity {
	/** Log tag */
	private static final String TAG = LOG_TAG;

	/** Debug flag */
	private boolean verbose = false;

	/** Progress bar */
	private ProgressBar progressBar;

	/** Offers WebView */
	private WebView webView;

	/** Layout where WebView is embedded */
	private RelativeLayout containerLayout;

	/** Listener of SharedPreferences changes */
	private OnSharedPreferenceChangeListener prefsListener;

	/** Flag: is the offers cache SharedPreference empty? */
	private boolean isCacheEmpty;

	/** Stores if onShowOffers() was fired */
	private boolean onShowFired = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which createLayout calls, so
		// this has to run first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Grab the passed arguments
		Bundle extras = getIntent().getExtras();
		// Falls back to the field's initial value, false, when the extra is absent.
		verbose = extras.getBoolean(EXTRA_VERBOSE, verbose);

		// True until cached HTML has been loaded, and again after each pause; while true,
		// preference changes to offers_cache trigger a reload.
		isCacheEmpty = true;

		createLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering before the first read means cached HTML is picked up whether it was written
		// before this point (read directly) or after it (through the listener).
		registerPrefsListener();
		populateWebView();
	}

	@Override
	protected void onPause() {
		unregisterPrefsListener();

		SharedPreferences.Editor editPrefs = getSharedPreferences(PREFS_FILE.get(), Activity.MODE_PRIVATE).edit();
		// Dropping the cache on pause means a resumed activity shows only HTML written afterwards.
		// Resetting isCacheEmpty re-arms the listener for that write.
		editPrefs.remove(PREFS_OFFERS_CACHE);
		editPrefs.commit();
		isCacheEmpty = true;

		super.onPause();
	}

	@Override
	public void finish() {
		if (webView != null) {
			if (verbose) {
				Log.v(TAG, "freeing up the WebView");
			}
			// The WebView is detached from its parent before it is destroyed.
			containerLayout.removeAllViews();
			webView.freeMemory();
			webView.destroy();
			webView = null;
		}

		// Runs on every finish call, even when the WebView was already released.
		eventListener.onCloseOffers();
		super.finish();
	}

	private void registerPrefsListener() {
		// The listener is built once and reused, so the unregister call in onPause removes the
		// same instance that onResume registered.
		if (prefsListener == null) {
			prefsListener = new OnSharedPreferenceChangeListener() {
				@Override
				public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
					// After a successful load, isCacheEmpty is false and further writes are
					// ignored until the next pause.
					if (isCacheEmpty && key.equals(PREFS_OFFERS_CACHE)) {
						if (verbose) {
							Log.v(TAG, "HTML content of " + key + " has been updated");
						}
						populateWebView();
					}
				}
			};
		}

		// Register the listener
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE.get(), Activity.MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
	}

	private void unregisterPrefsListener() {
		// Unregister the listener
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE.get(), Activity.MODE_PRIVATE);
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
	}

	private void populateWebView() {
		String cachedHtml = getSharedPreferences(PREFS_FILE.get(), Activity.MODE_PRIVATE).getString(PREFS_OFFERS_CACHE, null);
		if (cachedHtml != null) {
			isCacheEmpty = false;
			webView.loadDataWithBaseURL(BASE_URL.get(), cachedHtml, "text/html", "UTF-8", null); //NON-NLS
			// The progress bar is hidden only once cached HTML has actually been loaded.
			progressBar.setVisibility(View.INVISIBLE);
			if (!onShowFired) {
				onShowFired = true;
				eventListener.onShowOffers();
			}
		}
	}

	private void createLayout() {
		// Create progress bar
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.INVISIBLE);

		// Center the progress bar
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(layoutParams);

		// Create the offer list web view
		webView = new WebView(this);
		GaltaFenWebViewTweak.tweak(webView, null, progressBar, null, verbose, true);

		// Put the views into the container layout
		containerLayout = new RelativeLayout(this);
		containerLayout.addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		containerLayout.addView(progressBar);
		ViewGroup.LayoutParams contentLayoutParams = //
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(containerLayout, contentLayoutParams);
	}
}
