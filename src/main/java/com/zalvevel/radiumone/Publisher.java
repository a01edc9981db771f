/*
 * Builds a full-screen activity that gathers device, locale, network and identifier data into
 * static fields, turns them into a query URL and loads that URL in a web view. A static path sends
 * the same URL over HTTP to report whether offers exist. initData fills the shared static state
 * and getUrl reads it, so initData must run before getUrl; onCreate and offersAvailable both call
 * them in that order. The web view client tracks offer pages for back-key handling and sends
 * marked links to an external viewer. It shows a retry dialog when a load fails, and nested
 * helpers compute hashed identifiers and a per-device id kept in preferences.
 */
package com.zalvevel.radiumone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

/**
 * Activity for showing Publisher WebView
 * 
 */
public class Publisher extends Activity {

	public static final String SDK_VERSION = "2.0";
	/**
	 * Format template filled by getUrl in this order: application id, country code, SDK version,
	 * device name, maker, OS name, SDK level (an int formatted through %s) and screen size. These
	 * values are inserted without URL encoding.
	 */
	public static final String SERVER_URL = "https://panel.gwallet.com/network-node/impression?appId=%s&&panelId=10&countryCode=%s&sdk=%s&deviceName=%s&deviceMake=%s&osName=%s&osVersion=%s&screenSize=%s";
	/**
	 * Path fragment that marks an offer page; shouldOverrideUrlLoading and onKeyDown both test for
	 * it by substring.
	 */
	private static final String OFFER_URL = "network-node/offer-details";
	/**
	 * Any URL containing this marker is handed to an external viewer instead of loading in the web
	 * view.
	 */
	private static final String EXTERNAL_BROWSER_WORD = "#openextwin";
	private static final String OS_NAME = "Android";
	private static final String TRY_AGAIN_STRING = "Service unavailable. Try again?";
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int RETRY_DIALOG = 1;
	private static final int WAIT_TIMEOUT = 10000;
	/**
	 * Used as both the connect and the read timeout, in milliseconds, for each attempt in
	 * offersAvailable. Three attempts can therefore take up to about a minute.
	 */
	private static final int CONNECTION_TIMEOUT = 10000;

	private static final String TAG = "[CPI] Publisher";

	// Data for publisher's server
	private static String deviceId;
	/**
	 * These static fields are shared by every activity instance and by the static offer check, and
	 * they persist across calls. A value set once stays until something overwrites it.
	 */
	private static String screenSize = "";
	private static String androidId;
	private static String networkType = "";
	private static String countryCode;
	private static String applicationId;
	private static String userId;
	/**
	 * -1 means the value was not read, and getUrl then omits these parameters.
	 */
	private static int mobileNetworkCode = -1;
	private static int carrierCountryCode = -1;
	private static String language = "";
	private static String trackId;
	private static String odin;
	private static String openUDID;

	/**
	 * Used to post the retry dialog again after the current click handler has finished.
	 */
	private Handler handler = new Handler();

	// SDK elements
	private WebView webView;
	private ProgressBar progress;
	/**
	 * Set when an offer page is requested and cleared when back leaves it; onKeyDown reads it.
	 */
	private boolean isOfferLink;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init static data
		initData(getApplicationContext());

		// Get info from bundle
		Bundle info = getIntent().getExtras();
		// trackId is static, so extras either set it or clear it. When extras exist but carry no
		// trackId key, the earlier value stays; with no extras at all it is cleared.
		if (info != null) {
			// If was set trackId
			if (info.getString("trackId") != null) {
				// Normalised before use, so " AbC " becomes "abc". A string that is blank after
				// trimming clears trackId instead.
				String givenTrackId = info.getString("trackId").trim()
						.toLowerCase();
				if (!givenTrackId.equals("")) {
					trackId = givenTrackId;
				} else {
					trackId = null;
				}
			}

			// If was set userId
			if (info.getString("userId") != null) {
				// userId is overwritten only when supplied; otherwise an earlier value or
				// initData's androidId fallback stays.
				userId = info.getString("userId");
			}
		} else {
			// Set to null tracking
			trackId = null;
		}

		// Disable title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Window feature and flags are set before setContentView, because requestWindowFeature
		// must come before content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Create root view
		RelativeLayout root = new RelativeLayout(this);
		RelativeLayout.LayoutParams rootWebViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Create extended WebView with enabled video support
		ExtendedWebView webView = new ExtendedWebView(this);
		// The client is set before the first loadUrl so that navigation, progress and errors all
		// pass through CPIWebViewClient.
		webView.setWebViewClient(new CPIWebViewClient());
		this.webView = webView;
		// The web view places itself inside its own frame hierarchy, so the outer layout from
		// getLayout goes into root, not the web view itself.
		root.addView(webView.getLayout(), rootWebViewParams);

		// Create progress bar
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		ProgressBar progress = new ProgressBar(this);
		this.progress = progress;
		// Added after the web view so the spinner draws on top of it, centered.
		root.addView(progress, progressParams);

		// Set root view
		setContentView(root);

		// Start load webView if we have connect to Internet
		if (checkInternetConnection()) {
			// getUrl reads the static fields that initData just filled.
			webView.loadUrl(getUrl());
		} else {
			showDialog(RETRY_DIALOG);
		}
	}

	/**
	 * Click on back button pressed
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when an offer page was opened and the current URL is still an
		// offer page; it then steps back once and clears the flag. Every other case goes to the
		// default Activity handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webView.canGoBack()) {
				String url = webView.getUrl();
				if (isOfferLink && url != null && url.contains(OFFER_URL)) {
					isOfferLink = false;
					webView.goBack();
					return true;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handle system event
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulled so that later dialog clicks and progress calls find null and skip their work.
		webView = null;
		progress = null;
	}

	/**
	 * Show progress bar
	 */
	private void showProgress() {
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hide progress bar
	 */
	private void hideProgress() {
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows retry/cancel dialog. On retry without Internet connection the
	 * dialog is posted to the message queue again
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than RETRY_DIALOG returns null.
		Dialog dialog = null;
		if (id == RETRY_DIALOG) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(TRY_AGAIN_STRING)
					.setCancelable(false)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// A null webView means the activity was destroyed, so the
									// click does nothing.
									if (webView != null) {
										dialog.cancel();
										if (checkInternetConnection()) {
											webView.loadUrl(getUrl());
										} else {
											// show the dialog again
											handler.post(new Runnable() {
												@Override
												public void run() {
													showDialog(RETRY_DIALOG);
												}
											});
										}
									}
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									// Declining the retry closes the activity.
									finish();
								}
							});
			dialog = builder.create();
		}
		return dialog;
	}

	/**
	 * @return true if there is an Internet connection established
	 */
	private boolean checkInternetConnection() {
		ConnectivityManager connectionManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as no
		// connection.
		NetworkInfo network = connectionManager.getActiveNetworkInfo();

		return network != null && network.isAvailable()
				&& network.isConnected();
	}

	/**
	 * Check offers available
	 * 
	 * @param context
	 *            - activity context
	 * @return true - if the offers available for this app-user
	 */
	public static boolean offersAvailable(Context context) {
		// Set to null track id
		trackId = null;

		// Init all data
		initData(context);

		// Create query string
		String query = getUrl();

		// Try to make 3 requests
		for (int i = 0; i < 3; i++) {

			// Blocking network I/O, so callers on the main thread should use offersAvailableAsync.
			// Each attempt returns true on 200 and false at once on 206. Any other code or an
			// exception moves on to the next attempt, and after three such attempts the result is
			// false. trackId was cleared above so the probe URL never carries one.
			HttpURLConnection httpConnection = null;
			try {
				// Create Connection
				URL url = new URL(query);
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setConnectTimeout(CONNECTION_TIMEOUT);
				httpConnection.setReadTimeout(CONNECTION_TIMEOUT);
				httpConnection.setRequestMethod("GET");

				// Get Response
				int responseCode = httpConnection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					// Offers are available
					return true;
				}
				// Offers are unavailable
				if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
					return false;
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
			} finally {
				if (httpConnection != null) {
					// Disconnecting in finally releases the connection after every attempt,
					// whether it returned or threw.
					httpConnection.disconnect();
				}
			}
		}
		return false;
	}

	/**
	 * Asynchronous check offers available. If you called
	 * Publisher.OffersAvailableAsync(), the callback isOffersAvailable() will
	 * be called on completion.
	 * 
	 * @param context
	 *            - activity context
	 * @param listener
	 *            - listener implementing PublisherListener
	 */
	public static void offersAvailableAsync(final Context context,
			final PublisherListener listener) {
		// With a null listener nobody could receive the result, so no thread is started.
		if (listener != null) {
			new Thread() {
				@Override
				public void run() {
					boolean available = offersAvailable(context);
					// The callback runs on this background thread, not the main thread, so
					// listeners must post any UI work themselves.
					listener.isOffersAvailable(available);
				}
			}.start();
		}
	}

	/**
	 * Interface for getting Offers
	 */
	public interface PublisherListener {

		/**
		 * Return offers
		 * 
		 * @param isAvailable
		 *            - is there avalible offers
		 */
		void isOffersAvailable(boolean isAvailable);
	}

	/**
	 * Initialize data for CPI
	 * 
	 * @param context
	 *            - application context
	 */
	private static void initData(Context context) {
		// Returns early and leaves the other static fields unchanged when the meta-data value is
		// null or empty, or when the lookup throws. If the meta-data bundle itself is absent,
		// applicationId keeps its old value and initialisation continues.
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo app = pm.getApplicationInfo(context
					.getPackageName(), PackageManager.GET_META_DATA);
			if (app != null && app.metaData != null) {
				String id = app.metaData.getString("RADIUM_APPLICATION_ID");
				if (id != null && !id.equals("")) {
					applicationId = id.trim();
				} else {
					return;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Init data error: " + e.getMessage());
			return;
		}

		// Telephony is read only while deviceId is still null, so after one success later calls
		// skip this block, including the carrier codes.
		if (deviceId == null) {
			TelephonyManager phoneManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (phoneManager != null) {
				try {
					deviceId = phoneManager.getDeviceId();
				} catch (SecurityException e) {
					// From Android 10 only privileged apps may read it; the serial below is used
				}

				String networkOperator = phoneManager.getNetworkOperator();

				// The operator string is the three-digit MCC followed by the MNC. For example
				// "310260" gives carrierCountryCode 310 and mobileNetworkCode 260, and an MNC of
				// "01" becomes 1. Strings of three characters or fewer are skipped.
				if (networkOperator != null && networkOperator.length() > 3) {
					try {
						carrierCountryCode = Integer.parseInt(networkOperator
								.substring(0, 3));
						mobileNetworkCode = Integer.parseInt(networkOperator
								.substring(3));
					} catch (NumberFormatException e) {
						// If the MNC part fails after the MCC parsed, only carrierCountryCode is
						// kept.
						Log.e(TAG, "Wrong mcc/mnc");
					}
				}

			}

			// The listed placeholder values are treated as absent so the fallback below can apply.
			if (deviceId != null
					&& (deviceId.length() == 0 || deviceId.equals("0") || deviceId
							.equals("000000000000000"))) {
				deviceId = null;
			}

			if (deviceId == null && Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				deviceId = Build.SERIAL; // Work only for Android 2.3+
			}

			// All ways are failed.
			if (deviceId == null) {
				// Without any device id, androidId, screen size, locale, network type, userId,
				// odin and openUDID are not refreshed on this call.
				Log.e(TAG, "Init data error: deviceId is NULL");
				return;
			}
		}

		androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			if (metrics != null) {
				// Width by height in pixels at the current orientation, for example 1080x1920.
				screenSize = metrics.widthPixels + "x" + metrics.heightPixels;
			}
		}

		Locale loc = Locale.getDefault();
		if (loc != null) {
			countryCode = loc.getCountry();
			language = loc.getLanguage();
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null) {
				// Connection types other than Wi-Fi and mobile leave networkType at its earlier
				// value or empty.
				int type = info.getType();

				if (type == ConnectivityManager.TYPE_WIFI) {
					networkType = "wifi";
				} else if (type == ConnectivityManager.TYPE_MOBILE) {
					networkType = "cellular";
				}
			}
		}

		// Falls back to androidId only when no caller supplied a userId, and the value then stays
		// for the process.
		if (userId == null) {
			userId = androidId;
		}
		// syncContext must run first, because getOpenUDIDInContext only returns the cached static
		// value.
		OpenUDID.syncContext(context);
		openUDID = OpenUDID.getOpenUDIDInContext();
		odin = ODIN.getODIN1(context);

	}

	/**
	 * Get URL request string
	 * 
	 * @return request string
	 */
	private static String getUrl() {
		// Optional parameters are appended only when they have a value. userId and trackId go
		// through Uri.encode, while the others are appended as they are. For example, with
		// networkType "wifi", userId "a b", language empty and nothing else set, the tail is
		// "&networkType=wifi&userId=a%20b".
		StringBuilder builder = new StringBuilder(String.format(SERVER_URL,
				applicationId, countryCode, SDK_VERSION, Build.DEVICE,
				Build.MANUFACTURER, OS_NAME, Build.VERSION.SDK_INT, screenSize));

		if (!TextUtils.isEmpty(networkType)) {
			builder.append("&").append("networkType=").append(networkType);
		}
		if (!TextUtils.isEmpty(userId)) {
			builder.append("&").append("userId=").append(Uri.encode(userId));
		}
		if (!TextUtils.isEmpty(deviceId)) {
			builder.append("&").append("imei=").append(deviceId);
		}
		if (!TextUtils.isEmpty(androidId)) {
			builder.append("&").append("androidid=").append(androidId);
		}
		if (mobileNetworkCode != -1) {
			builder.append("&").append("mobileNetworkCode=")
					.append(mobileNetworkCode);
		}
		if (carrierCountryCode != -1) {
			builder.append("&").append("carrierCountryCode=")
					.append(carrierCountryCode);
		}
		if (!TextUtils.isEmpty(language)) {
			builder.append("&").append("language=").append(language);
		}
		if (!TextUtils.isEmpty(language)) {
			builder.append("&").append("networkType=").append(networkType);
		}
		if (!TextUtils.isEmpty(trackId)) {
			builder.append("&").append("trackId=").append(Uri.encode(trackId));
		}
		if (!TextUtils.isEmpty(odin)) {
			builder.append("&").append("odin=").append(odin);
		}
		if (!TextUtils.isEmpty(openUDID)) {
			builder.append("&").append("openudid=").append(openUDID);
		}

		return builder.toString();
	}

	/**
	 * Class WebViewClient for open external WebView
	 */
	private class CPIWebViewClient extends WebViewClient {
		/**
		 * Every navigation returns true, so the web view never loads a URL on its own. Marked URLs
		 * open through ACTION_VIEW, and all others are loaded explicitly into the same view after
		 * the offer flag is updated.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView viewer, String url) {
			// Remember that an offer page was opened
			if (url != null && url.contains(OFFER_URL)) {
				isOfferLink = true;
			}

			// Open external web viewer
			if (url != null && url.contains(EXTERNAL_BROWSER_WORD)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} else {
				viewer.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			hideProgress();
			// Replaces the error page with a blank one before the retry dialog. The dialog's
			// positive button reloads getUrl from the start, not the failing URL.
			webView.loadUrl("about:blank");
			Publisher.this.showDialog(RETRY_DIALOG);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideProgress();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The spinner shows on each page start and hides on finish or error.
			showProgress();
		}
	}

	/**
	 * Extended WebView
	 */
	public class ExtendedWebView extends WebView {
		/**
		 * init builds this hierarchy: mainLayout holds browserFrameLayout, which stacks
		 * contentView (holding this web view) under customViewLayout (holding full-screen custom
		 * views such as video).
		 */
		private WebChromeClient.CustomViewCallback webChromeClientCallback;
		private FrameLayout mainLayout;
		private FrameLayout browserFrameLayout;
		private FrameLayout contentView;
		private FrameLayout customViewLayout;
		private MyWebChromeClient webChromeClient;
		private View customView;

		/**
		 * Initialize layouts
		 * 
		 * @param context
		 *            - activity context
		 */
		private void init(Context context) {
			mainLayout = new FrameLayout(context);

			browserFrameLayout = new FrameLayout(context);
			contentView = new FrameLayout(context);
			FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			browserFrameLayout.addView(contentView, contentParams);
			customViewLayout = new FrameLayout(context);
			customViewLayout.setVisibility(View.GONE);
			FrameLayout.LayoutParams customParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			// Added second so it draws above contentView once made visible.
			browserFrameLayout.addView(customViewLayout, customParams);

			FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			mainLayout.addView(browserFrameLayout, mainParams);

			webChromeClient = new MyWebChromeClient();
			this.setWebChromeClient(webChromeClient);

			WebSettings settings = getSettings();
			settings.setBuiltInZoomControls(true);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setSavePassword(true);
			settings.setSaveFormData(true);
			settings.setJavaScriptEnabled(true);

			// A view can have only one parent, so init must run once per instance, and callers add
			// getLayout(), not this view, to their own layouts.
			contentView.addView(this);
			setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		}

		/**
		 * Create extended webView view
		 * 
		 * @param context
		 *            - activity context
		 */
		public ExtendedWebView(Context context) {
			super(context);
			// init runs after super so getSettings and setWebChromeClient act on a fully
			// constructed WebView.
			init(context);
		}

		/**
		 * Get the parent layout
		 * 
		 * @return main parent layout
		 */
		public FrameLayout getLayout() {
			return mainLayout;
		}

		/**
		 * Checks if webView for video shown
		 * 
		 * @return true if webView for video shown
		 */
		public boolean inCustomView() {
			// customView is non-null only between onShowCustomView accepting a view and
			// onHideCustomView.
			return (customView != null);
		}

		/**
		 * Hide custom view
		 */
		public void hideCustomView() {
			// Runs the same cleanup as when the page leaves full screen; it does nothing when no
			// custom view is shown.
			webChromeClient.onHideCustomView();
		}

		/**
		 * Extended WebChromeClient
		 */
		private class MyWebChromeClient extends WebChromeClient {

			private Bitmap mDefaultVideoPoster;
			private ExtendedWebView webView;

			@Override
			public void onShowCustomView(View view,
					WebChromeClient.CustomViewCallback callback) {
				ExtendedWebView.this.setVisibility(View.GONE);

				// A second request while one view is already shown is declined at once through its
				// callback; the first view stays.
				if (customView != null) {
					callback.onCustomViewHidden();
					return;
				}

				customViewLayout.addView(view);
				customView = view;
				webChromeClientCallback = callback;
				customViewLayout.setVisibility(View.VISIBLE);

			}

			@Override
			public void onHideCustomView() {
				if (customView == null)
					return;

				customView.setVisibility(View.GONE);
				customViewLayout.removeView(customView);
				customView = null;
				customViewLayout.setVisibility(View.GONE);
				// Tells the page the custom view was closed, then shows the web view again.
				webChromeClientCallback.onCustomViewHidden();

				ExtendedWebView.this.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * ODIN generator helper class
	 */
	private static class ODIN {

		private static final String TAG = "ODIN";

		private static final String SHA1_ALGORITHM = "SHA-1";
		private static final String CHAR_SET = "iso-8859-1";

		/**
		 * Generates an ODIN-1 hash which can be used to uniquely anonymously
		 * identify Android devices.
		 * 
		 * @param context
		 *            a Context object to help resolve the ANDROID_ID
		 * @return a SHA-1 hash
		 */
		public static String getODIN1(Context context) {
			// Reads ANDROID_ID through Settings.System using the Secure key name and tries once
			// more if the first read throws. It returns null after a second failure.
			String ANDROID_ID = null;

			try {
				ANDROID_ID = Settings.System.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				// try again?
				try {
					ANDROID_ID = Settings.System.getString(
							context.getContentResolver(),
							Settings.Secure.ANDROID_ID);
				} catch (Exception e1) {
					Log.i(TAG, "Error generating ODIN-1: ", e1);
					return null; // fall out if it's just not happening
				}
			}

			// If the id read as null, SHA1 fails inside its own try and returns null, so getUrl
			// leaves odin out.
			return SHA1(ANDROID_ID); // Create the hash.
		}

		/**
		 * Converts bytes to a lowercase hex string
		 */
		private static String convertToHex(byte[] data) {
			// Each byte yields two lowercase hex digits, high half first, because the do-while
			// runs twice per byte. The & 0x0F drops sign extension, so byte 0x3F gives "3f" and -1
			// gives "ff". A 20-byte SHA-1 digest gives 40 characters.
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < data.length; i++) {
				int halfbyte = (data[i] >>> 4) & 0x0F;
				int two_halfs = 0;
				do {
					if ((0 <= halfbyte) && (halfbyte <= 9))
						buf.append((char) ('0' + halfbyte));
					else
						buf
								.append((char) ('a' + (halfbyte - 10)));
					halfbyte = data[i] & 0x0F;
				} while (two_halfs++ < 1);
			}
			return buf.toString();
		}

		private static String SHA1(String text) {
			String ret = null;
			try {
				MessageDigest md = MessageDigest.getInstance(SHA1_ALGORITHM);
				// ISO-8859-1 encodes one byte per character, so text.length() equals the encoded
				// byte count.
				md.update(text.getBytes(CHAR_SET), 0, text.length());
				byte[] sha1hash = md.digest();
				ret = convertToHex(sha1hash);

			} catch (Exception e) {
				// Any failure, including null text, is logged and yields null.
				Log.i(TAG, "Error generating generating SHA-1: ", e);
			}

			return ret;
		}

	}

	/**
	 * Helper class for OpenUDID
	 */
	private static class OpenUDID {
		private static final boolean LOG = false;
		private static final boolean _UseBlueToothFailback = false;
		private static final boolean _UseImeiFailback = false;

		public static final String TAG = "OpenUDID";
		public static final String PREF_KEY = "openudid";
		public static final String PREFS_NAME = "openudid_prefs";

		/**
		 * Cached id for the process; once it is set, syncContext does nothing further.
		 */
		private static String _openUdid = null;

		private static void _debugLog(String lmsg) {
			if (LOG) {
				Log.i(TAG, lmsg);
			}
		}

		public static void syncContext(Context mContext) {
			if (_openUdid == null) {
				try {
					// Tries another installed package's context so that package's preferences are
					// used. If that package is absent, the caller's context is used instead.
					Context openContext = mContext.createPackageContext(
							"net.openudid.android",
							Context.CONTEXT_IGNORE_SECURITY);
					mContext = openContext;
				} catch (PackageManager.NameNotFoundException e) {
				}
				SharedPreferences mPreferences = mContext.getSharedPreferences(
						PREFS_NAME, Context.MODE_PRIVATE); // world-readable throws from Android 7
				// A stored value wins. Otherwise a new id is generated and written synchronously
				// with commit.
				String _keyInPref = mPreferences.getString(PREF_KEY, null);
				if (_keyInPref == null) {
					generateOpenUDIDInContext(mContext);

					// Save the value of openudid in shared preferences
					SharedPreferences.Editor e = mPreferences.edit();
					e.putString(PREF_KEY, _openUdid);
					e.commit();
				} else {
					_openUdid = _keyInPref;
				}
			}
		}

		public static String getOpenUDIDInContext() {
			return _openUdid;
		}

		/**
		 * Hashes "identifier.openUDID" with Md5, so "x" with cached id "ID" hashes "x.ID". A null
		 * cache is formatted as the text "null".
		 */
		public static String getCorpUDID(String corpIdentifier) {
			return Md5(String.format("%s.%s", corpIdentifier,
					getOpenUDIDInContext()));
		}

		/*
		 * Private Functions
		 */

		/**
		 * Generates an id by which we can identify the device: the Wifi MAC
		 * address, else Secure.ANDROID_ID, else a random value.
		 * 
		 * @param context
		 *            NB.: needs ACCESS_WIFI_STATE permission for the Wifi MAC
		 */
		private static void generateOpenUDIDInContext(Context mContext) {
			// The Wi-Fi MAC is tried first, then the two fallbacks gated by constant false flags,
			// then ANDROID_ID, then a random value. Each step runs only if no earlier step set
			// _openUdid.
			generateWifiId(mContext);

			if (_UseImeiFailback && _openUdid == null) {
				generateImeiId(mContext);
			}

			if (_UseBlueToothFailback && _openUdid == null) {
				generateBlueToothId();
			}

			if (_openUdid == null) {
				final String _androidId = Settings.Secure.getString(mContext
						.getContentResolver(), Settings.Secure.ANDROID_ID);
				// ANDROID_ID is used only when it is longer than 14 characters and is not the one
				// listed value. The result is "ANDROID:" followed by the id in lowercase.
				if (_androidId != null && _androidId.length() > 14
						&& !_androidId.toLowerCase().equals("9774d56d682e549c")) {
					_openUdid = "ANDROID:" + _androidId.toLowerCase();
				} else {
					// bugged?
					// should never happen but we're really trying hard to get
					// unique
					generateRandomNumber();
					_debugLog(_openUdid);
					_debugLog("done");
				}
			}
		}

		private static void generateImeiId(Context mContext) {
			try {
				TelephonyManager telephonyMgr = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyMgr != null) {
					String szImei = telephonyMgr.getDeviceId();
					// An IMEI shorter than three characters throws inside the try and leaves
					// _openUdid unchanged.
					if (szImei != null
							&& !szImei.substring(0, 3).equals("000")) {
						_openUdid = "IMEI:" + szImei;
					}
				}

			} catch (Exception e) {
				// no permission
			}
		}

		private static void generateBlueToothId() {
			try {
				BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				if (m_BluetoothAdapter != null) {
					String m_szBTMAC = m_BluetoothAdapter.getAddress();
					if (m_szBTMAC != null)
						_openUdid = "BTMAC:" + m_szBTMAC;
				}
			} catch (Exception e) {
				// no permission
			}

		}

		private static void generateWifiId(Context mContext) {
			try {
				WifiManager wifiMan = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				if (wifiMan != null) {
					WifiInfo wifiInf = wifiMan.getConnectionInfo();
					// A null connection info throws inside the try and is swallowed, leaving
					// _openUdid null for the next fallback.
					_debugLog(String.format("%s", wifiInf.getMacAddress()));
					String macAddr = wifiInf.getMacAddress();
					if (macAddr != null) {
						_openUdid = "WIFIMAC:" + macAddr;
					}
				}
			} catch (Exception e) {
				// no permission
			}
		}

		private static String Md5(String input) {
			MessageDigest digest = null;
			try {
				digest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			if (digest != null) {

				digest.update(input.getBytes(), 0, input.length());
				byte[] md5Data = digest.digest();

				String mOutput = new String();
				int b;

				for (int i = 0; i < md5Data.length; i++) {
					// Masking gives 0..255, and values up to 0x0F get a leading zero so every byte
					// yields two digits. For example 0x0A gives "0a", and the 16-byte digest
					// becomes 32 uppercase characters.
					b = (0xFF & md5Data[i]);
					// if it is a single digit, make sure it have 0 in front
					if (b <= 0x0F)

						mOutput += "0";
					mOutput += Integer.toHexString(b);

				}
				return mOutput.toUpperCase();
			}

			// Reached only when the MD5 algorithm is unavailable.
			return null;

		}

		private static void generateRandomNumber() {
			_openUdid = Md5(UUID.randomUUID().toString());
		}

		private static void generateSystemId() {
			// Builds a fingerprint string from Build fields and stores its MD5 as the id.
			final String fp = String.format(
					"%s/%s/%s/%s:%s/%s/%s:%s/%s/%d-%s-%s-%s-%s",
					Build.BRAND, Build.PRODUCT, Build.DEVICE, Build.BOARD,
					Build.VERSION.RELEASE, Build.ID,
					Build.VERSION.INCREMENTAL, Build.TYPE, Build.TAGS,
					Build.TIME, Build.DISPLAY, Build.HOST,
					Build.MANUFACTURER, Build.MODEL);

			_debugLog(fp);
			if (fp != null) {
				_openUdid = Md5(fp);
			}

		}
	}

}
