/*
 * Gathers the agent's shared helpers: a device id stored in the agent's preferences, a blocking
 * HTTP GET that returns the body as text, builders for offer-wall query URLs, network checks, an
 * MD5 hex digest and an OK-only dialog. The URL builders stack on one another: generateOffersUrl
 * lays down the common query, the popup variant adds style and category, and the count variants
 * add count=1. Every builder leaves a trailing '&' so the next layer can append its pairs
 * directly.
 */
package com.galtafen.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Helpers of the agent: device id, http requests, offer-wall urls, network state, md5 and dialogs.
 */
final class GaltaFenUtils {
	private static final String TAG = GaltaFenConfig.LOG_TAG;

	/** Id of this device, kept in the agent's preferences once made (ANDROID_ID, or a random one). */
	static String getDeviceId(Context context) {
		// The stored id is read first, so one id is returned every time, even when it began as a
		// random UUID.
		SharedPreferences prefs = context.getSharedPreferences(GaltaFenConfig.PREFS_FILE.get(), Context.MODE_PRIVATE);
		String id = prefs.getString(GaltaFenConfig.PREFS_DEVICE_ID, null);
		if(id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// ANDROID_ID may be null or empty; the UUID made then is stored below, so it is
			// generated only once per preferences file.
			if(id == null || id.length() == 0) {
				id = UUID.randomUUID().toString();
			}
			// commit() writes synchronously, so the id is saved before it is returned.
			prefs.edit().putString(GaltaFenConfig.PREFS_DEVICE_ID, id).commit();
		}
		return id;
	}

	/**
	 * GETs the url and returns the body; anything but 200 throws.
	 * @param sendUserAgent send the device browser's user agent, so pages fit the device
	 */
	static String executeHttpGet(Context context, String url, boolean verbose, boolean sendUserAgent) throws IOException {
		if(verbose) Log.v(TAG, "GET " + url);
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		try {
			if(sendUserAgent) {
				connection.setRequestProperty("User-Agent", WebSettings.getDefaultUserAgent(context));
			}
			// getResponseCode sends the request; any status but 200, for example 204 or 404,
			// throws with the status and url in the message.
			int status = connection.getResponseCode();
			if(status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
			for(int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			// Runs on both paths, the thrown status and the returned body.
			connection.disconnect();
		}
	}

	/**
	 * Values are appended as given, without URL encoding. Example: appId "a", clientId "c", itemId
	 * null, uuid "u", customParams "x=1" gives prefix +
	 * "app_id=a&client_id=c&uuid=u&sdk=<version>&x=1&".
	 */
	static String generateOffersUrl(Context context, String appId, String clientId, String itemId, String uuid, String customParams) {
		StringBuilder url = new StringBuilder(GaltaFenConfig.OFFERS_URL_PREFIX.get())
				.append("app_id=").append(appId)
				.append("&client_id=").append(clientId)
				.append("&uuid=").append(uuid)
				.append("&sdk=").append(GaltaFenAgent.getSdkVersion())
				.append("&");
		if(itemId != null) {
			url.append("item_id=").append(itemId).append("&");
		}
		// Null or empty customParams adds nothing; a missing trailing '&' is added so later
		// builders can keep appending.
		if(customParams != null && customParams.length() > 0) {
			url.append(customParams);
			if(!customParams.endsWith("&")) {
				url.append("&");
			}
		}
		return url.toString();
	}

	static String generatePopupOfferUrl(Context context, String appId, String clientId, String itemId, String uuid, String customParams,
			GaltaFenAgent.PopupType type) {
		return generateOffersUrl(context, appId, clientId, itemId, uuid, customParams)
				+ "style=" + type.style + "&category=" + type.focusCategory + "&";
	}

	static String generateOffersCountUrl(Context context, String appId, String clientId, String itemId, String uuid, String customParams) {
		return generateOffersUrl(context, appId, clientId, itemId, uuid, customParams) + "count=1&";
	}

	static String generatePopupCountUrl(Context context, String appId, String clientId, String itemId, String uuid, String customParams,
			GaltaFenAgent.PopupType type) {
		return generatePopupOfferUrl(context, appId, clientId, itemId, uuid, customParams, type) + "count=1&";
	}

	static boolean checkInternetAccess(Context context) {
		// getActiveNetworkInfo is null when no network is active, and the check below then returns
		// false.
		NetworkInfo info = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** "WIFI", "MOBILE" ... or "None" without a connected network. */
	static String getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return (info != null && info.isConnected()) ? info.getTypeName() : "None";
	}

	/** Lower-case hex MD5 of the UTF-8 text, as the server computes it. */
	static String md5(String text) {
		try {
			// The checked exceptions from getInstance and getBytes are rethrown unchecked, so
			// callers need no try.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for(byte b : digest) {
				// The mask turns the signed byte into an int from 0 to 255, so each byte gives
				// exactly two digits (-1 becomes "ff") and the result has 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void showMessageDialog(Activity activity, String title, String message, DialogInterface.OnClickListener onOk) {
		// Not cancelable, so back or an outside tap cannot close it; only OK does, running onOk if
		// one is given.
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, onOk)
				.show();
	}
}
