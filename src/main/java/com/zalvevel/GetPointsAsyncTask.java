/*
 * Fetches the user's points and raffle tickets from getPoints off the main thread, then stores
 * them on the main thread. doInBackground fills status, points and tickets, and onPostExecute
 * reads them, so these fields carry the result between the two threads. When the request or
 * parsing fails, status stays "" and nothing is written.
 */
package com.zalvevel;

import android.app.Activity;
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
 * Asks the server for the user's points and raffle tickets and stores them as POINTS and TICKETS.
 */
public class GetPointsAsyncTask extends AsyncTask<Void, String, Void> {

	private Activity activity;
	private String userId = "", deviceId = "";
	/**
	 * They start empty, so a failed request leaves status other than "Success" and onPostExecute
	 * skips the write.
	 */
	private String status = "", points = "", tickets = "";

	public GetPointsAsyncTask(Activity activity, String userId, String deviceId) {
		this.activity = activity;
		this.userId = userId;
		this.deviceId = deviceId;
	}

	@Override
	protected Void doInBackground(Void... unused) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("deviceId", deviceId));
		try {
			// The endpoint name is appended straight to missionPatrol, so the base must end with
			// '/', as its default does.
			HttpPost post = new HttpPost(Constant.missionPatrol + "getPoints");
			HttpClient client = new DefaultHttpClient();
			// Sends userId and deviceId as a form-encoded body.
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpresponse = client.execute(post);
			HttpEntity entity = httpresponse.getEntity();
			if (entity != null) {
				JSONObject jsonResult = new JSONObject(Constant.convertStreamToString(entity.getContent()));
				// The payload sits as JSON text under "response", so it is parsed a second time.
				JSONObject jsonResponse = new JSONObject(jsonResult.getString("response"));
				status = jsonResponse.getString("status");
				if (status.equals("Success")) {
					points = jsonResponse.getString("Result");
					tickets = jsonResponse.getString("Totaltickets");
				}
			}
		} catch (Exception e) {
			// Errors are only logged; the task still finishes and onPostExecute runs.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {
		if (status.equals("Success")) {
			PreferenceConnector.writeString(activity, "POINTS", points);
			PreferenceConnector.writeString(activity, "TICKETS", tickets);
		}
	}
}
