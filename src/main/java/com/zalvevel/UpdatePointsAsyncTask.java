/*
 * Posts a mission's points, with the user, device, zone and mission ids, to missionPoints off the
 * main thread. On a Success reply it stores the server's total as POINTS from the background
 * thread, using "0" when the total is "null" or empty. onPostExecute then hands totalPoints to the
 * listener on the main thread, so the listener has to be set before the task finishes.
 */
package com.zalvevel;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Posts earned points to missionPoints and stores the returned total as POINTS; the listener, if
 * one is set, gets that total ("" when the post failed).
 */
public class UpdatePointsAsyncTask extends AsyncTask<Void, String, Void> {

	/** Receives the new point total once the server has answered. */
	public interface PointsCallback {
		void newPointTotal(String points);
	}

	private Context context;
	/**
	 * Each is sent as a form field of the same name.
	 */
	private String userId = "", deviceId = "", missionZoneName = "", points = "", missionId = "";
	private String status = "";
	/**
	 * It stays "" when the post, the parse or the status fails, and that empty value is what the
	 * listener gets.
	 */
	private String totalPoints = "";
	private PointsCallback listener;

	public UpdatePointsAsyncTask(Context context, String userId, String deviceId,
			String missionZoneName, String points, String missionId) {
		this.context = context;
		this.userId = userId;
		this.deviceId = deviceId;
		this.missionZoneName = missionZoneName;
		this.points = points;
		this.missionId = missionId;
	}

	public void setListener(PointsCallback listener) {
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... unused) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("deviceId", deviceId));
		nameValuePairs.add(new BasicNameValuePair("missionZoneName", missionZoneName));
		nameValuePairs.add(new BasicNameValuePair("points", points));
		nameValuePairs.add(new BasicNameValuePair("missionId", missionId));
		try {
			// The base must end with '/', since the path is appended directly.
			HttpPost post = new HttpPost(Constant.missionPatrol + "missionPoints");
			HttpClient client = new DefaultHttpClient();
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpresponse = client.execute(post);
			HttpEntity entity = httpresponse.getEntity();
			if (entity != null) {
				JSONObject jsonResult = new JSONObject(Constant.convertStreamToString(entity.getContent()));
				// "response" holds a JSON string that is parsed a second time.
				JSONObject jsonResponse = new JSONObject(jsonResult.getString("response"));
				status = jsonResponse.getString("status");
				if (status.equals("Success")) {
					// The key contains a space; if it is missing, getString throws, POINTS is left
					// unchanged and totalPoints stays "".
					totalPoints = jsonResponse.getString("Total Points");
					// A JSON null read with getString comes back as the text "null". POINTS then
					// holds "0", while the listener still receives "null".
					if (!totalPoints.equals("null") && !totalPoints.equals("")) {
						PreferenceConnector.writeString(context, "POINTS", totalPoints);
					} else {
						PreferenceConnector.writeString(context, "POINTS", "0");
					}
				}
			}
		} catch (Exception e) {
			// Errors are only logged; onPostExecute still runs, so the listener is still called.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {
		if (listener != null) {
			listener.newPointTotal(totalPoints);
		}
	}
}
