/*
 * Fetches the user's mission history from the server in the background, adds the accomplishments
 * stored in the local database, and hands the combined list to the Accomplishments fragment. The
 * constructor opens the data source. onPreExecute shows a progress dialog that cannot be cancelled
 * and creates the list. doInBackground posts deviceId and userId, parses the reply, appends the
 * local rows and closes the data source. onPostExecute passes msg, status and the list to the
 * fragment, then dismisses the dialog.
 */
package com.zalvevel.accomplishments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvevel.Constant;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.data.AccomplishmentsDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This AccomplishmentAsyncTask class sends the device id and user id to the server, receives the
 * mission history in JSON format and adds the locally stored accomplishments.
 */

public final class AccomplishmentAsyncTask extends
		AsyncTask<Void, String, Void> {

	/**
	 * The outer reply object, and the nested object parsed again from its "response" value.
	 */
	JSONObject jsonResult = null, jsonStatusAndMessage = null;
	ArrayList<AccomplishmentItem> accomplishmentList;
	/**
	 * Both start empty. status keeps whatever the server sent. msg stays empty when the status is
	 * neither "Success" nor "Failure" and no exception occurs.
	 */
	private String msg = "", status = "";
	AccomplishmentItem accomplishmentItem = new AccomplishmentItem();
	private ProgressDialog dialog;
	private Accomplishments fragment;
	/**
	 * Scratch values for one row, overwritten for each element of the Data array before being
	 * copied into a new item.
	 */
	private String deviceId = "", accomplishmentName = "", description = "",
			imageurl = "", accomplishmentValue = "", accomplishmentID = "",
			accomplishmentCost = "", rewardType = "";
	private String serviceUrl = Constant.missionPatrol;
	private static final String TAG = "AccomplishmentAsyncTask";

	private AccomplishmentsDataSource dataSource;

	/**
	 * The data source is opened here and closed at the end of doInBackground. The fragment must be
	 * attached, since getActivity supplies the context.
	 */
	AccomplishmentAsyncTask(Accomplishments fragment, ProgressDialog dialog,
			String deviceId) {
		this.dialog = dialog;
		this.fragment = fragment;
		this.deviceId = deviceId;

		dataSource = new AccomplishmentsDataSource(fragment.getActivity());
		dataSource.open();
	}

	protected void onPreExecute() {
		dialog.setMessage("Please wait, retrieving your request.");
		dialog.setCancelable(false);
		dialog.show();

		// A fresh list for each run; doInBackground and addLocalAccomplishmentsToList fill it
		// before onPostExecute hands it over.
		accomplishmentList = new ArrayList<AccomplishmentItem>();
	}

	@Override
	protected Void doInBackground(Void... params) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("deviceId", this.deviceId));
		// The user id comes from stored preferences and is sent as an empty string when none is
		// saved.
		nameValuePairs.add(new BasicNameValuePair("userId", PreferenceConnector.readString(
				fragment.getActivity(), "USER_ID", "")));

		// Appends the endpoint name to the base URL taken from Constant.missionPatrol.
		this.serviceUrl += "historyMission";

		try {
			HttpPost post = new HttpPost(serviceUrl);
			HttpClient client = new DefaultHttpClient();
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpresponse = client.execute(post);
			HttpEntity entity = httpresponse.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				String result = Constant.convertStreamToString(instream);

				// The reply is nested JSON: the "response" value is parsed again as its own
				// object, and inside that, "Data" is parsed again as an array.
				jsonResult = new JSONObject(result);
				String response = jsonResult.getString("response");

				jsonStatusAndMessage = new JSONObject(response);
				status = jsonStatusAndMessage.getString("status");

				// Only "Success" fills the list from Data; "Failure" keeps just the server
				// message.
				if (jsonStatusAndMessage.getString("status").equals(
						"Success")) {
					msg = jsonStatusAndMessage.getString("message");

					JSONArray jsonarray = new JSONArray(
							jsonStatusAndMessage.getString("Data"));
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject itemsobject = jsonarray.getJSONObject(i);

						// getString throws JSONException when a key is absent, which ends the
						// loop; items parsed before that element stay in the list.
						accomplishmentID = itemsobject.getString("id");
						accomplishmentName = itemsobject
								.getString("mission_name");

						imageurl = itemsobject.getString("image");

						accomplishmentValue = itemsobject
								.getString("revenue_value");

						accomplishmentCost = itemsobject.getString("mp_value");

						description = itemsobject.getString("description");

						rewardType = itemsobject.getString("reward_type");

						// A new item for each element, so every list entry is a distinct object.
						accomplishmentItem = new AccomplishmentItem();
						accomplishmentItem.setid(accomplishmentID);
						accomplishmentItem
								.setaccomplishment_name(accomplishmentName);

						accomplishmentItem.setdescription(description);
						accomplishmentItem.setimageurl(imageurl);
						accomplishmentItem
								.setaccomplishment_value(accomplishmentValue);
						accomplishmentItem
								.setaccomplishment_cost(accomplishmentCost);

						accomplishmentItem
								.setaccomplishment_reward_type(rewardType);

						// add it to list
						accomplishmentList.add(accomplishmentItem);

					}

				} else if (jsonStatusAndMessage.getString("status").equals(
						"Failure")) {
					msg = jsonStatusAndMessage.getString("message");
				}

			} else {
				// A reply without a body and each caught exception below set the same generic
				// message, while status keeps any value already read.
				msg = "Some problem occured.";
			}
		} catch (JSONException e) {
			msg = "Some problem occured.";
		} catch (UnsupportedEncodingException e) {
			msg = "Some problem occured.";
		} catch (ClientProtocolException e) {
			msg = "Some problem occured.";
		} catch (IOException e) {
			msg = "Some problem occured.";
		}

		// Local accomplishments are appended after the server items on every path, including
		// failures, so the list may hold only local rows. They must be read before the data source
		// is closed on the next line.
		addLocalAccomplishmentsToList();
		dataSource.close();

		return null;
	}

	private void addLocalAccomplishmentsToList() {
		List<AccomplishmentItem> localAchievements = dataSource
				.getAllAccomplishments();
		Log.d(TAG, "Adding local achievements... there were "
				+ localAchievements.size());

		accomplishmentList.addAll(localAchievements);
	}

	/**
	 * Runs on the UI thread after doInBackground; the fragment rebuilds its list before the dialog
	 * is dismissed.
	 */
	protected void onPostExecute(Void unused) {
		Log.d(TAG, "msg after execution: " + msg);

		fragment.onResumeAccomplishment(msg, status, accomplishmentList);

		dialog.dismiss();
	}
}
