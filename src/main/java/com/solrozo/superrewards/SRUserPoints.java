package com.solrozo.superrewards;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Asks the SuperRewards server for a user's points total and tells how much it rose since the last ask.
 */
public class SRUserPoints {

	private static final String POINTS_PATH = "/super/points";
	private static final String PREFS = "superrewards_points";

	private Context context;
	private int newPoints;
	private int totalPoints;

	public SRUserPoints(Context context) {
		this.context = context;
	}

	/**
	 * Fetches the user's total (blocking; the request runs on its own thread, so the main thread may call it).
	 * @return false when the server could not be asked
	 */
	public boolean updatePoints(final String appId, final String userId) {
		// -1 means no answer. The array lets the worker thread hand its result back.
		final int[] total = { -1 };
		Thread request = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					total[0] = fetchTotal(appId, userId);
				} catch (Exception e) {
					if (SRParams.DEBUG) {
						Log.e("SRUserPoints", e.toString());
					}
				}
			}
		});
		request.start();
		try {
			// join() also makes the worker's write to total[0] visible on this thread.
			request.join();
		} catch (InterruptedException e) {
			return false;
		}
		if (total[0] < 0) {
			return false;
		}

		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// A separate total is stored for each app and user pair.
		String key = appId + ":" + userId;
		totalPoints = total[0];
		// Example: 120 stored and 150 fetched gives 30. On the first ask the stored value is 0, so
		// newPoints equals the total.
		newPoints = totalPoints - prefs.getInt(key, 0);
		prefs.edit().putInt(key, totalPoints).commit();
		return true;
	}

	/** Points earned since the previous updatePoints */
	public int getNewPoints() {
		return newPoints;
	}

	public int getTotalPoints() {
		return totalPoints;
	}

	private static int fetchTotal(String appId, String userId) throws Exception {
		// appId and userId are appended as given.
		URL url = new URL(SRParams.base_url + ":" + SRParams.port + POINTS_PATH + "?h=" + appId + "&uid=" + userId);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			// An error status makes getInputStream throw, which leaves the total at -1.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			// A body that is not JSON, or that has no "total", throws.
			return new JSONObject(out.toString("UTF-8")).getInt("total");
		} finally {
			connection.disconnect();
		}
	}
}
