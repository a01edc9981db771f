/*
 * Loads the list of raffles from the server for RewardsFragment. doInBackground posts the user id
 * and device id to getRaffles and unwraps the nested response JSON. On Success it turns each
 * Result entry into a RafflesHandler holding the raffle's details and an entries display line.
 * When an entry has RaffleTicket items, they are also stored as three parallel lists.
 * onPostExecute hands the message, status, list and last handler to the fragment, then dismisses
 * the progress dialog that onPreExecute showed.
 */
package com.zalvevel.redeem;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zalvevel.Constant;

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

public final class GetRafflesAsyncTask extends AsyncTask<Void, String, Void> {

	JSONObject jsonResult, jsonStatusAndMessage;
	private String msg = "", status = "", userID = "", raffleimage = "",
			id = "", innerstatus = "", prize_value = "", ticketno = "",
			raffle_name = "", rafflestart = "", raffleend = "", deviceID = "";
	private RewardsFragment fragment;
	private String baseUrl = Constant.missionPatrol;

	/**
	 * Starts empty and ends as the last raffle built; with no raffles, the callback receives this
	 * initial empty handler.
	 */
	RafflesHandler rafflesHandler = new RafflesHandler();
	ArrayList<RafflesHandler> raffleshandlerList;
	private ProgressDialog dialog;

	GetRafflesAsyncTask(RewardsFragment fragment, ProgressDialog dialog,
			String userID, String deviceID) {
		this.dialog = dialog;
		this.fragment = fragment;
		this.userID = userID;
		this.deviceID = deviceID;
	}

	protected void onPreExecute() {
		dialog.setMessage("Please wait, retrieving your request.");
		dialog.setCancelable(false);
		dialog.show();

		// Created on the UI thread before doInBackground fills it, so each execution starts with
		// no rows.
		raffleshandlerList = new ArrayList<RafflesHandler>();
	}

	@Override
	protected Void doInBackground(Void... params) {

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("userId", userID));
		nameValuePairs.add(new BasicNameValuePair("deviceId", deviceID));

		InputStream inputStream = null;
		String result = null;
		try {
			// concat leaves baseUrl unchanged and builds the full endpoint address for this post
			// only.
			HttpPost post = new HttpPost(baseUrl.concat("getRaffles"));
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

				status = jsonStatusAndMessage.getString("status");

				if (jsonStatusAndMessage.getString("status")
						.equals("Success")) {

					msg = jsonStatusAndMessage.getString("message");

					// Here Result is the array itself, while in the getmyreffle reply it wraps a
					// RaffleTicket field.
					JSONArray jsonarray = new JSONArray(
							jsonStatusAndMessage.getString("Result"));

					for (int i = 0; i < jsonarray.length(); i++) {

						JSONObject itemsobject = jsonarray.getJSONObject(i);

						// getString throws when a key is missing. The JSONException catch then
						// stops parsing, and the raffles already added stay in the list.
						id = itemsobject.getString("id");
						raffle_name = itemsobject.getString("raffle_name");
						raffleimage = itemsobject.getString("raffleimage");
						prize_value = itemsobject.getString("prize_value");
						ticketno = itemsobject.getString("ticketno");

						innerstatus = itemsobject.getString("status");
						rafflestart = itemsobject.getString("rafflestart");
						raffleend = itemsobject.getString("raffleend");
						rafflesHandler = new RafflesHandler();
						rafflesHandler.setid(id);
						rafflesHandler.setraffle_name(raffle_name);
						rafflesHandler.setreffleimage(raffleimage);
						rafflesHandler.setprize_value(prize_value);
						rafflesHandler.setticketno(ticketno);
						rafflesHandler.setrafflestart(rafflestart);
						rafflesHandler.setraffleend(raffleend);
						rafflesHandler.setstatus(innerstatus);
						int count = 0;
						JSONArray raffleArray;

						// RaffleTicket is optional; without it the entry count shown is 0.
						if (itemsobject.has("RaffleTicket")) {
							raffleArray = new JSONArray(
									itemsobject.getString("RaffleTicket"));

							ArrayList<String> raffle_id = new ArrayList<String>();
							ArrayList<String> reffle_ticket = new ArrayList<String>();
							ArrayList<String> inner_id = new ArrayList<String>();
							count = raffleArray.length();

							// For example, three RaffleTicket items and raffletickets "40" give
							// "My Entries: 3 | Total Entries: 40".
							rafflesHandler.setraffle_count("My Entries: " + String.valueOf(count) + " | " + "Total Entries: "
									+ itemsobject.getString("raffletickets"));

							// The three lists grow together, so index j in each describes the same
							// ticket item.
							for (int j = 0; j < count; j++) {

								JSONObject ticketObject = raffleArray
										.getJSONObject(j);

								raffle_id.add(ticketObject
										.getString("raffle_id"));

								reffle_ticket.add(ticketObject
										.getString("reffle_ticket"));

								inner_id.add(ticketObject.getString("id"));
							}
							rafflesHandler
									.setinner_raffle_id(raffle_id);

							rafflesHandler
									.setinner_reffle_ticket(reffle_ticket);

							rafflesHandler.setinnerid(inner_id);

							raffle_id.clear();
							reffle_ticket.clear();
							inner_id.clear();
						}
						else
						{
							count = 0;
							rafflesHandler.setraffle_count("My Entries: " + String.valueOf(count) + " | " + "Total Entries: "
									+ itemsobject.getString("raffletickets"));
							
						}
						// Every raffle is added, whether or not it has RaffleTicket items.
						raffleshandlerList.add(rafflesHandler);
					}
				}

				else if (jsonStatusAndMessage.getString("status").equals(
						"Failure")) {
					msg = jsonStatusAndMessage.getString("message");
				}

			} else {
				// A reply without a body gets the generic message, and status stays empty.
				msg = "Some problem occured.";
			}
		} catch (JSONException e) {
			// A reply that fails to parse is a failure, also after its status said Success.
			status = "Failure";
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

	@Override
	protected void onPostExecute(Void result) {
		// The list built on the background thread is handed over on the UI thread, before the
		// progress dialog closes.
		fragment.onResumegetRaffles(msg, status, raffleshandlerList,
				rafflesHandler);
		dialog.dismiss();
	}

}
