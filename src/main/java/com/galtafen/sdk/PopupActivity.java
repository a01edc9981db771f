package com.galtafen.sdk;

import static com.galtafen.sdk.GaltaFenAgent.eventListener;
import static com.galtafen.sdk.GaltaFenConfig.BASE_URL;
import static com.galtafen.sdk.GaltaFenConfig.EXTRA_MARGINS;
import static com.galtafen.sdk.GaltaFenConfig.EXTRA_PREF_KEY;
import static com.galtafen.sdk.GaltaFenConfig.EXTRA_VERBOSE;
import static com.galtafen.sdk.GaltaFenConfig.LOG_TAG;
import static com.galtafen.sdk.GaltaFenConfig.PREFS_FILE;
import static com.galtafen.sdk.GaltaFenUtils.showMessageDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.galtafen.sdk.GaltaFenEventListener.Error;

/**
 * Core popup activity
 */
public class PopupActivity extends Activity implements GaltaFenWebViewTweak.CommandListener {
	/** Log tag */
	private static final String TAG = LOG_TAG;

	/** Offset height */
	private int offsetH = 0;

	/** Offset width */
	private int offsetW = 0;

	/** User supplied margins */
	private Rect margins;

	/** SharedPreferences key to fetch HTML from */
	private String prefKey;

	/** Debug flag */
	private boolean verbose;

	/** Progress bar */
	private ProgressBar progressBar;

	/** Popup WebView */
	private WebView webView;

	/** Layout where WebView is embedded */
	private RelativeLayout containerLayout;

	/** Flag: is the cache SharedPreference empty? */
	private boolean isCacheEmpty;

	/** Listener of SharedPreferences changes */
	private OnSharedPreferenceChangeListener prefsListener;

	/** Stores if onShowPopup() was fired */
	private boolean onShowFired = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so touches outside the window reach the windows behind it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		super.onCreate(savedInstanceState);

		isCacheEmpty = true;

		// Grab passed arguments
		Intent intent = getIntent();
		prefKey = intent.getStringExtra(EXTRA_PREF_KEY);
		margins = intent.getParcelableExtra(EXTRA_MARGINS);
		verbose = intent.getBooleanExtra(EXTRA_VERBOSE, false);

		createLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerPrefsListener();

		// Account for the size of decorators.
		containerLayout.post(new Runnable() {
			@Override
			public void run() {
				Rect effectiveRect = new Rect();
				containerLayout.getGlobalVisibleRect(effectiveRect);
				Display display = getWindowManager().getDefaultDisplay();
				int screenW = display.getWidth();
				int screenH = display.getHeight();

				// Offset equals screen size minus visible area, e.g. 1280 high with 1208 visible
				// gives 72.
				offsetH = screenH - effectiveRect.height();
				offsetW = screenW - effectiveRect.width();
				updateLayout();
			}
		});
	}

	@Override
	protected void onPause() {
		unregisterPrefsListener();

		SharedPreferences.Editor editPrefs = getSharedPreferences(PREFS_FILE.get(), Activity.MODE_PRIVATE).edit();
		// The popup entry is removed on pause, so a later resume waits for fresh HTML.
		editPrefs.remove(prefKey);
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
			containerLayout.removeAllViews();
			webView.freeMemory();
			webView.destroy();
			webView = null;
		}
		eventListener.onClosePopup();
		super.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayout();
	}

	private void registerPrefsListener() {
		// Listen for HTML
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE.get(), Activity.MODE_PRIVATE);
		// A new listener is made on each resume, and the matching unregister in onPause drops it.
		prefsListener = new OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				// Once HTML has loaded, later changes to the key do not relayout.
				if (isCacheEmpty &&  key.equals(prefKey)) {
					if (verbose) {
						Log.v(TAG, "HTML content of " + key + " has been loaded");
					}
					updateLayout();
				}
			}
		};
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
	}

	private void unregisterPrefsListener() {
		// Unregister the listener
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE.get(), Activity.MODE_PRIVATE);
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void createLayout() {
		// Display progress bar
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.VISIBLE);

		// Center the progress bar
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(layoutParams);

		// Create the popup web view
		webView = new WebView(this);
		webView.setBackgroundColor(Color.TRANSPARENT);
		GaltaFenWebViewTweak.tweak(webView, null, progressBar, this, verbose, false);

		// Create the container that manages web view transparency
		containerLayout = new RelativeLayout(this);
		containerLayout.setBackgroundColor(Color.TRANSPARENT);
		containerLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		containerLayout.addView(progressBar);
		setContentView(containerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/* Recompute the margins and viewport size, then reload the popup HTML */
	public void updateLayout() {
		Display display = getWindowManager().getDefaultDisplay();
        /* Change the dimensions to account for the offsets due to title bars etc,
        as measured in onResume(). */
		int widthPx = display.getWidth() - offsetW; // deprecated
		int heightPx = display.getHeight() - offsetH; // deprecated

		Rect margins = this.margins;
		if (margins == null) {
			// Without supplied margins each side gets 5 percent: 720 px wide gives 36 px left and
			// right.
			int hMarginsPx = widthPx/ 20;
			int vMarginsPx = heightPx / 20;
			margins = new Rect(hMarginsPx, vMarginsPx, hMarginsPx, vMarginsPx);
		}
		if (verbose) {
			Log.i(TAG, "Showing popup with margins: " + margins.toShortString());
		}
		containerLayout.setPadding(margins.left, margins.top, margins.right, margins.bottom);

        /* Convert the viewport size from pixels to dp, so the HTML scales on screens
        of different densities. */
		float density = getResources().getDisplayMetrics().density;
		// Viewport is in dp: (720 - 36 - 36) / 2.0 density gives 324.
		int viewPortWidth = (int)((widthPx- margins.left - margins.right) / density);
		int viewPortHeight = (int)((heightPx - margins.top - margins.bottom) / density);

		populateWebView(viewPortWidth, viewPortHeight);
	}

	private void populateWebView(int width, int height) {
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE.get(), Activity.MODE_PRIVATE);
		String cachedHtml = prefs.getString(prefKey, null);
		if (cachedHtml != null) {
			isCacheEmpty = false;
			String actualHtml = prepareHtml(cachedHtml, width, height);

			// A null result means the HTML lacks a size placeholder; the listener may handle it,
			// otherwise a dialog closes the popup. Nothing is loaded or shown then.
			if (actualHtml == null) {
				if (!eventListener.onError(Error.API_ERROR_NO_OFFERS)) {
					showMessageDialog(this, "Sorry..", "No offers Available at this time, please try again later", //NON-NLS
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									PopupActivity.this.finish();
								}
							});
				}
				return;
			}

			webView.loadDataWithBaseURL(BASE_URL.get(), actualHtml, "text/html", "UTF-8", null); //NON-NLS
			if (!onShowFired) {
				onShowFired = true;
				eventListener.onShowPopup();
			}
		}
	}

	/**
	 * Dynamically change HTML content to fit width and height
	 * @param html HTML content is first served in
	 * @param width Width of the desired viewport
	 * @param height Height of the desired viewport
	 * @return Changed HTML
	 */
	private String prepareHtml(String html, int width, int height) {
		if (verbose) {
			Log.v(TAG, "Popup viewport: w=" + width + " h=" + height);
		}

		// Both placeholders must be present; missing either counts as no offer.
		boolean isEmptyOffer = html.indexOf("$(window).width()") < 0 || html.indexOf("$(window).height()") < 0;

		// Every occurrence is replaced with the integer dp size, e.g. "$(window).width()" becomes
		// "324".
		return isEmptyOffer ? null : html.replace("$(window).width()", "" + width).replace("$(window).height()", "" + height);
	}

	@Override
	public void onCommand(String command) {
		if (verbose) {
			Log.v(TAG, "Received command: " + command); //NON-NLS
		}
		// Only "close", in any case, acts; other commands are only logged.
		if ("close".equalsIgnoreCase(command)) {
			finish();
		}
	}
}
