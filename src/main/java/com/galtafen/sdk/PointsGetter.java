package com.galtafen.sdk;

import static com.galtafen.sdk.GaltaFenConfig.GET_POINTS_URL;
import static com.galtafen.sdk.GaltaFenUtils.executeHttpGet;
import static com.galtafen.sdk.GaltaFenUtils.md5;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.galtafen.sdk.GaltaFenEventListener.Error;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Get points in a separate thread
 */
public class PointsGetter extends Thread {
	/** Log tag */
	private static final String TAG = "PointsGetter"; //NON-NLS

	/** Constant: do not retry */
	private static final int DONT_RETRY = 0;

	/** Debug flag */
	private boolean verbose;

	/** Application context */
	private Context context;

	/** Event listener */
	private GaltaFenEventListener listener;

	/** Handler the events will be executed with */
	private Handler handler;

	/** GaltaFen ID user */
	private String clientId;

	/** GaltaFen ID app */
	private String appId;

	/** GaltaFen secret API key */
	private String secretKey;

	private String customParams;

	private String uuid; //NON-NLS

	/**
	 * Constructor
	 * @param clientId User ID
	 * @param appId Application ID
	 * @param secretKey API key assigned to the application
	 * @param customParams Custom parameters passed via SDK
	 * @param uuid ID of the specific user device
	 * @param verbose Debug flag
	 * @param context Application context
	 * @param listener Event listener
	 * @param handler Handler the events will be executed with
	 */
	public PointsGetter(String clientId, String appId, String secretKey, String customParams, //NON-NLS
			String uuid, boolean verbose, Context context, GaltaFenEventListener listener, Handler handler) {

		this.clientId = clientId;
		this.appId = appId;
		this.secretKey = secretKey;
		this.customParams = customParams;
		this.uuid = uuid;
		this.verbose = verbose;
		this.context = context;
		this.listener = listener;
		this.handler = handler;
	}

	private void getPoints() {

		// The request token is the MD5 of client ID, app ID and secret key concatenated in that
		// order.
		final String token = md5(clientId + appId + secretKey);
		//noinspection SpellCheckingInspection
		String url = String.format(GET_POINTS_URL.get() + "?app_id=%s&client_id=%s&token=%s&uuid=%s&", //NON-NLS
				appId, clientId, token, uuid);
		if (customParams != null && customParams.length() > 0) {
			url += customParams;
			// Ensures the URL always ends with '&' after custom parameters, like the base format
			// string.
			if (!customParams.endsWith("&")) {
				url += "&";
			}
		}

		do {
			try {

				final String response = executeHttpGet(context, url, verbose, true);
				// An interrupt during the blocking request drops the response without notifying
				// anyone.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}

				if (verbose) {
					Log.i(TAG, "Server response: " + response);
				}

				JSONObject jsonObject = (JSONObject)new JSONTokener(response).nextValue();

				if (jsonObject.has("error")) { //NON-NLS
					final int errorCode = jsonObject.getInt("error");
					handler.post(new Runnable() {
						@Override
						public void run() {
							// If the listener does not handle the error, it is rethrown as a
							// RuntimeException on the handler's thread.
							if (!listener.onError(Error.fromOrdinal(errorCode))) {
								throw new RuntimeException(Error.fromOrdinal(errorCode).toString());
							}
						}
					});
					return;
				}

				final String responsePoints = jsonObject.getString("points"); //NON-NLS
				String responseHash = jsonObject.getString("md5"); //NON-NLS

				// The server hash must match the MD5 of client ID, app ID, points and secret key;
				// on mismatch the points are reported as fraud, not delivered.
				String hash = md5(clientId + appId + responsePoints + secretKey);

				if (!responseHash.contentEquals(hash)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!listener.onError(Error.API_ERROR_FRAUD)) {
								throw new RuntimeException(Error.API_ERROR_FRAUD.toString());
							}
						}
					});
					return;
				}

				if (verbose) {
					Log.i(TAG, "before create handler: " + response);
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (verbose) {
							Log.i(TAG, "Received Points");
						}
						listener.onReceivePoints(responsePoints);
					}
				});

				if (verbose) {
					Log.i(TAG, "after create handler: " + response);
				}

				// retry is in seconds: 0 stops polling, 5 sleeps 5000 ms before asking again.
				int retry = jsonObject.getInt("retry"); //NON-NLS
				if (retry == DONT_RETRY) {
					return;
				}

				Thread.sleep(retry * 1000);
			} catch (InterruptedException e) {
				// stop quietly when interrupted
				return;
			} catch (Exception e) {

				if (verbose) {
					Log.e(TAG, e.toString());
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!listener.onError(Error.API_ERROR_SERVER)) {
							throw new RuntimeException(Error.API_ERROR_SERVER.toString());
						}
					}
				});
				return;
			}
		} while (!Thread.interrupted());
	}

	@Override
	public void run() {
		getPoints();
	}
}
