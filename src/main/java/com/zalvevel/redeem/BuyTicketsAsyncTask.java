/*
 * Buys one raffle ticket on the server in the background and reports the result to the BuyTickets
 * fragment. doInBackground posts the ticket id, user id and device id as a form to
 * buyRaffletickets, reads the nested response JSON and keeps its status and message. On Success it
 * also calls fetchPointsAndTickets, which posts to getPoints and stores the returned points and
 * ticket total in preferences. onPostExecute passes the message and status to the fragment and
 * closes the shared progress dialog that onPreExecute showed.
 */
package com.zalvevel.redeem;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zalvevel.Constant;
import com.zalvevel.PreferenceConnector;

import java.io.InputStream;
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

public final class BuyTicketsAsyncTask extends AsyncTask<Void, String, Void> {

	/**
	 * These hold the outer reply and the object parsed from its "response" text.
	 * fetchPointsAndTickets overwrites both with the getPoints reply.
	 */
	JSONObject jsonResult, jsonStatusAndMessage;
	/**
	 * msg and status stay empty when the status is neither Success nor Failure. Any exception sets
	 * a generic msg, while status keeps whatever was read before the failure.
	 */
	private String msg = "", status = "", userID = "", ticketId = "",
			deviceID = "";
	private BuyTickets fragment;
	/**
	 * Base server address; each endpoint name is appended to it.
	 */
	private String baseUrl = Constant.missionPatrol;

	private ProgressDialog dialog;

	BuyTicketsAsyncTask(BuyTickets fragment, ProgressDialog dialog,
			String ticketId, String userID, String deviceID) {
		this.dialog = dialog;
		this.fragment = fragment;
		this.ticketId = ticketId;
		this.userID = userID;
		this.deviceID = deviceID;
	}

	protected void onPreExecute() {
		// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
		dialog.setMessage("Please wait, retrieving your request.");
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("noticket", ticketId));
		nameValuePairs.add(new BasicNameValuePair("userId", userID));
		nameValuePairs.add(new BasicNameValuePair("deviceId", deviceID));

		InputStream inputStream = null;

		String result = null;
		try {
			// concat returns a new string, so baseUrl still holds the base URL when fetchPointsAndTickets
			// appends "getPoints".
			HttpPost post = new HttpPost(baseUrl.concat("buyRaffletickets"));
			HttpClient client = new DefaultHttpClient();

			// The three pairs are sent as a URL-encoded form body, in the shape
			// noticket=...&userId=...&deviceId=....
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse httpresponse = client.execute(post);
			HttpEntity httpentity = httpresponse.getEntity();

			if (httpentity != null) {

				inputStream = httpentity.getContent();

				result = Constant.convertStreamToString(inputStream);

				jsonResult = new JSONObject(result);

				// The payload is wrapped: "response" is read as text and parsed a second time to
				// reach status and message.
				String response = jsonResult.getString("response");

				jsonStatusAndMessage = new JSONObject(response);

				status = jsonStatusAndMessage.getString("status");

				if (jsonStatusAndMessage.getString("status")
						.equals("Success")) {

					msg = jsonStatusAndMessage.getString("message");
					// This runs on the same background thread, so the stored points are already
					// updated when onPostExecute reports back.
					fetchPointsAndTickets();
				}

				else if (jsonStatusAndMessage.getString("status").equals(
						"Failure")) {
					msg = jsonStatusAndMessage.getString("message");
				}
			} else {
				msg = "Some problem occured.";
			}
		} catch (Exception e) {
			// Any exception, including a missing JSON key, ends up here with the same generic
			// message.
			msg = "Some problem occured.";
		}

		return null;
	}

	// refreshes the stored points and ticket count
	public void fetchPointsAndTickets() {
		// The request uses Constant.deviceId and the stored USER_ID rather than the values given
		// to the constructor.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("deviceId", Constant.deviceId));
		nameValuePairs.add(new BasicNameValuePair("userId", PreferenceConnector
				.readString(fragment.getActivity(), "USER_ID", "")));

		InputStream inputStream = null;
		String result = null;
		baseUrl = baseUrl + "getPoints";
		try {
			HttpPost post = new HttpPost(baseUrl);
			HttpClient client = new DefaultHttpClient();

			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse httpresponse = client.execute(post);
			HttpEntity httpentity = httpresponse.getEntity();

			if (httpentity != null) {

				inputStream = httpentity.getContent();

				result = Constant.convertStreamToString(inputStream);

				jsonResult = new JSONObject(result);

				String response = jsonResult.getString("response");

				jsonStatusAndMessage = new JSONObject(response);

				if (jsonStatusAndMessage.getString("status").equals(
						"Success")) {

					// A Result that is the text "null" or empty stores "0". A missing key makes
					// getString throw, which ends the method in the empty catch and leaves the
					// remaining preferences as they were.
					if (jsonStatusAndMessage.getString("Result") != null
							&& !jsonStatusAndMessage.getString("Result")
									.equals("null")
							&& !jsonStatusAndMessage.getString("Result")
									.equals("")) {
						PreferenceConnector.writeString(
								fragment.getActivity(), "POINTS",
								jsonStatusAndMessage.getString("Result"));
					} else {
						PreferenceConnector.writeString(
								fragment.getActivity(), "POINTS", "0");
					}
					
					// Only the text "null" maps to "0" here, so an empty Totaltickets is stored as
					// it is.
					if (jsonStatusAndMessage.getString("Totaltickets") != null && !jsonStatusAndMessage.getString("Totaltickets").equals("null"))
						PreferenceConnector.writeString(fragment.getActivity(), "TICKETS",
								jsonStatusAndMessage.getString("Totaltickets"));
					else {
						PreferenceConnector.writeString(
								fragment.getActivity(), "TICKETS", "0");
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		// onPostExecute runs on the UI thread, so the fragment can build its dialog before the
		// progress dialog is dismissed.
		fragment.onResumebuyTickets(msg, status);
		dialog.dismiss();
	}

}
