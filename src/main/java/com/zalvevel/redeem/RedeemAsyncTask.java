/*
 * Loads reward items for the rewards screen in the background and hands them to RewardsFragment.
 * The UI thread shows a blocking progress dialog and creates the result list, then doInBackground
 * posts userId and deviceId to one of two endpoints chosen by operation. It parses a nested JSON
 * reply into RedeemHandler items, and after a successful list it runs getpoints, which stores the
 * user's points and tickets in preferences. onPostExecute passes msg, status, the list and the
 * last handler to the fragment, then dismisses the dialog.
 */
package com.zalvevel.redeem;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zalvevel.Constant;
import com.zalvevel.PreferenceConnector;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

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

public final class RedeemAsyncTask extends AsyncTask<Void, String, Void> {
	private ProgressDialog dialog;
	/**
	 * Both start empty and reach the fragment unchanged when the server reports a status other
	 * than Success or Failure, or when the request fails before status is parsed.
	 */
	private String msg = "", status = "";
	ArrayList<RedeemHandler> redeemhandlerList;
	/**
	 * After the loop this holds the last item built, or this initial empty handler when the array
	 * is empty; onPostExecute passes it to the fragment alongside the list.
	 */
	RedeemHandler redeemHandler = new RedeemHandler();
	private RewardsFragment fragment;
	private String userID = "", rewardName = "", description = "",
			imageurl = "", rewardValue = "", rewardID = "", rewardCost = "",
			operation = "", deviceID = "", conversion = "";
	JSONObject jsonResult, jsonStatusAndMessage, json_conversion;
	/**
	 * Per-instance copy of the base URL; getpoints appends to it, so it only holds the plain base
	 * until that call.
	 */
	private String baseUrl = Constant.missionPatrol;

	RedeemAsyncTask(RewardsFragment fragment, ProgressDialog dialog,
			String operation, String userId, String deviceId) {
		this.dialog = dialog;
		this.fragment = fragment;
		this.userID = userId;
		this.operation = operation;
		this.deviceID = deviceId;
	}

	@Override
	protected void onPreExecute() {
		dialog.setMessage("Please wait, retrieving your request.");
		dialog.setCancelable(false);
		this.dialog.show();
		// Created on the UI thread before the background work starts, so onPostExecute always
		// receives a non-null list, which is empty when the request fails.
		redeemhandlerList = new ArrayList<RedeemHandler>();

	}

	@Override
	protected Void doInBackground(Void... params) {


			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("userId", userID));
			nameValuePairs.add(new BasicNameValuePair("deviceId", deviceID));
			try {
				HttpPost post;
				// "store" selects getAllRewards; any other operation value selects
				// getRedeemedRewards, and the same test later picks the matching array key.
				if (operation.equals("store")) {

					post = new HttpPost(baseUrl.concat("getAllRewards/"));
				} else

					post = new HttpPost(baseUrl.concat("getRedeemedRewards/"));

				HttpClient client = new DefaultHttpClient();
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse httpresponse = client.execute(post);
				HttpEntity entity = httpresponse.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					String result = Constant.convertStreamToString(instream);
					// The body is a JSON object whose "response" field is itself a JSON string, so
					// it is parsed a second time below.
					jsonResult = new JSONObject(result);

					String response = jsonResult.getString("response");

					jsonStatusAndMessage = new JSONObject(response);
					status = jsonStatusAndMessage.getString("status");

                    // CONVERSION is saved before the status is checked, so a Failure reply that
                    // carries it still updates the stored value.
                    if(jsonStatusAndMessage.has("conversion")) {

                        conversion = jsonStatusAndMessage
                                .getString("conversion");
                        PreferenceConnector.writeString(fragment.getActivity(),
                                "CONVERSION", conversion);

                    }

					if (jsonStatusAndMessage.getString("status").equals(
							"Success")) {
						msg = jsonStatusAndMessage.getString("message");

						JSONArray jsonarray;
						if (operation.equals("store"))
							jsonarray = new JSONArray(jsonStatusAndMessage
									.getString("Rewards"));
						else
							jsonarray = new JSONArray(jsonStatusAndMessage
									.getString("Redeemed Rewards"));

						// Each element must have all six keys; a missing one throws JSONException,
						// which sets the generic message while items already added stay in the
						// list.
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject itemsobject = jsonarray.getJSONObject(i);

							rewardID = itemsobject.getString("id");
							rewardName = itemsobject.getString("reward_name");
							imageurl = itemsobject.getString("image");
							rewardValue = itemsobject
									.getString("reward_value");
							rewardCost = itemsobject.getString("reward_cost");
							description = itemsobject
									.getString("description");

							redeemHandler = new RedeemHandler();
							redeemHandler.setOperation(operation);
							redeemHandler.setid(rewardID);
							redeemHandler.setreward_name(rewardName);
							redeemHandler.setdescription(description);
							redeemHandler.setimageurl(imageurl);
							redeemHandler.setreward_value(rewardValue);
							redeemHandler.setreward_cost(rewardCost);
							redeemhandlerList.add(redeemHandler);
						}

						// Points are fetched only after a successful list load, on the same
						// background thread, so preferences are updated before onPostExecute runs.
						getpoints();
					} else if (jsonStatusAndMessage.getString("status")
							.equals("Failure")) {
						msg = jsonStatusAndMessage.getString("message");

					}
				} else
					msg = "Some problem occured.";

			} catch (JSONException e) {
				// Every parse or network failure maps to the same message; status keeps whatever
				// was parsed before the failure, possibly still empty.
				msg = "Some problem occured.";
			} catch (UnsupportedEncodingException e) {
				msg = "Some problem occured.";
			} catch (ClientProtocolException e) {
				msg = "Some problem occured.";
			} catch (IOException e) {

				msg = "Some problem occured.";

			}
		
		return null;
	}

	/**
	 * Makes a second POST using Constant.deviceId and the USER_ID preference rather than the
	 * constructor's values, and writes POINTS and TICKETS. Any exception is caught and ignored,
	 * leaving the stored values, msg and status as they were.
	 */
	public void getpoints() {

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("deviceId", Constant.deviceId));

		nameValuePairs.add(new BasicNameValuePair("userId", PreferenceConnector
				.readString(fragment.getActivity(), "USER_ID", "")));

		// The list request's URL was already built from the plain base, so appending here does not
		// affect it.
		baseUrl = baseUrl + "getPoints";
		try {
			HttpPost post = new HttpPost(baseUrl);
			HttpClient client = new DefaultHttpClient();
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpresponse = client.execute(post);
			HttpEntity entity = httpresponse.getEntity();

			if (entity != null) {
				InputStream instream = entity.getContent();
				String result = Constant.convertStreamToString(instream);

				jsonResult = new JSONObject(result);
				String response = jsonResult.getString("response");

				jsonStatusAndMessage = new JSONObject(response);

				if (jsonStatusAndMessage.getString("status").equals(
						"Success")) {

					// A Result of "null" or "" is stored as "0"; for example "" gives POINTS "0",
					// while "250" is stored as "250".
					if (jsonStatusAndMessage.getString("Result") != null
							&& !jsonStatusAndMessage.getString("Result")
									.equals("null")
							&& !jsonStatusAndMessage.getString("Result")
									.equals(""))
						PreferenceConnector.writeString(
								fragment.getActivity(), "POINTS",
								jsonStatusAndMessage.getString("Result"));
					else
						PreferenceConnector.writeString(
								fragment.getActivity(), "POINTS", "0");

					// Only the literal "null" maps tickets to "0"; an empty Totaltickets is stored
					// as it is.
					if (jsonStatusAndMessage.getString("Totaltickets") != null
							&& !jsonStatusAndMessage.getString("Totaltickets")
									.equals("null"))
						PreferenceConnector
								.writeString(fragment.getActivity(),
										"TICKETS",
										jsonStatusAndMessage
												.getString("Totaltickets"));
					else
						PreferenceConnector.writeString(
								fragment.getActivity(), "TICKETS", "0");

				}
			}

		} catch (Exception e) {

		}

	}

	@Override
	protected void onPostExecute(Void result) {

		// Runs on the UI thread; the fragment gets the results before the dialog is dismissed.
		fragment.onResumegetRedeem(msg, status, redeemhandlerList,
				redeemHandler);
		this.dialog.dismiss();
	}
}
