package com.zalvevel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * App-wide settings and small helpers shared by the screens and tasks.
 */
public class Constant {

	/** Base URL of the back end; the system property "missionPatrol" points it at another server. */
	public static String missionPatrol = System.getProperty("missionPatrol", "http://127.0.0.1:8089/");

	public static boolean debug = false;
	/** "Alpha", "Beta" or "Production": decides which mission zones are shown. */
	public static String buildType = "Production";

	/** The device's ANDROID_ID, set by MainActivity. */
	public static String deviceId = "";
	/** Push registration id, filled from GCM by the account screen. */
	public static String deviceToken = "";
	public static String deviceType = "android";
	public static String macAddress = "";

	public static String missionZoneName = "";
	public static String missionZoneID = "";

	public static final String ULTRAVIDEO_KEY = "YOUR_ULTRA_APP_KEY";
	public static final String ULTRAVIDEO_USERID = "YOUR_ULTRA_USER_ID";
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_SECRET_KEY = "YOUR_TWITTER_SECRET_KEY";
	public static final String METAPPS_endUserId = "YOUR_METAPPS_END_USER_ID";

	/**
	 * Only the last dialog shown is tracked; showing another replaces this reference.
	 */
	private static ProgressDialog progressDialog;

	/** Any message sent to it closes the dialog opened by showProgressDialog. */
	public static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The handler is bound to the main looper, so the dismiss runs on the UI thread
			// whichever thread sends the message.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Cleared, so any later message does nothing.
			progressDialog = null;
		}
	};

	/** Shows a message with an OK button. */
	public static void showDialog(String message, Context context) {
		new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void showProgressDialog(String message, Context context) {
		// Indeterminate, with an empty title.
		progressDialog = ProgressDialog.show(context, "", message, true);
	}

	/** Reads a whole response body as text; what was read before an error is returned. */
	public static String convertStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine() drops line endings, so every line gets a '\n': "a\r\nb" becomes
				// "a\nb\n".
				sb.append(line).append('\n');
			}
			is.close();
		} catch (Exception e) {
			// Errors are swallowed and the text read so far is returned.
			e.printStackTrace();
		}
		return sb.toString();
	}
}
