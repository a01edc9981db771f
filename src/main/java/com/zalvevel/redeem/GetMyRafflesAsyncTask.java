/*
 * Loads the user's raffle tickets from the server in the background and hands them to whichever of
 * two fragments started the task. Each constructor stores only its own fragment, and className
 * picks the callback in onPostExecute: "ParentClass" calls RewardsFragment and "MyTickets" calls
 * MyTickets. doInBackground posts the user id and device id to getmyreffle and unwraps the nested
 * response JSON. On Success it turns each RaffleTicket entry into a MyRafflesHandler with its
 * raffle id, ticket and id.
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

public final class GetMyRafflesAsyncTask extends AsyncTask<Void, String, Void> {

	JSONObject jsonResult, jsonStatusAndMessage;
	private String msg = "", status = "", userID = "", raffleimage = "",
			id = "", innerstatus = "", prize_value = "", ticketno = "",
			raffle_name = "", rafflestart = "", raffleend = "", deviceID = "";
	/**
	 * Only one of these is set, by whichever constructor ran; the other stays null.
	 */
	private MyTickets myTicketsFragment;
	private RewardsFragment rewardsFragment;
	private String baseUrl = Constant.missionPatrol;

	/**
	 * Starts as an empty handler and ends as the last ticket added. It is passed to the callback
	 * with the list, so when there are no tickets the callback gets this empty instance.
	 */
	MyRafflesHandler myrafflesHandler = new MyRafflesHandler();
	ArrayList<MyRafflesHandler> myraffleshandlerList;
	private ProgressDialog dialog;

	/**
	 * Must be "ParentClass" with the RewardsFragment constructor or "MyTickets" with the MyTickets
	 * one. Any other value sends no callback but still closes the dialog.
	 */
	private String className;

	GetMyRafflesAsyncTask(MyTickets myTicketsFragment, ProgressDialog dialog,
			String userID, String deviceID, String className) {
		this.dialog = dialog;
		this.myTicketsFragment = myTicketsFragment;
		this.userID = userID;
		this.className = className;
		this.deviceID = deviceID;
	}

	GetMyRafflesAsyncTask(RewardsFragment rewardsFragment, ProgressDialog dialog,
			String userID, String deviceID, String className) {
		this.dialog = dialog;
		this.rewardsFragment = rewardsFragment;
		this.userID = userID;
		this.className = className;
		this.deviceID = deviceID;
	}

	protected void onPreExecute() {
		dialog.setMessage("Please wait, retrieving your request.");
		dialog.setCancelable(false);
		dialog.show();

		// A fresh list on every run, so results from a previous task never leak in.
		myraffleshandlerList = new ArrayList<MyRafflesHandler>();
	}

	@Override
	protected Void doInBackground(Void... params) {

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("userId", userID));
		nameValuePairs.add(new BasicNameValuePair("deviceId", deviceID));

		InputStream inputStream = null;
		String result = null;
		try {
			HttpPost post = new HttpPost(baseUrl.concat("getmyreffle"));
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

					// Result is itself an object whose RaffleTicket field holds the array; both
					// are read as text and parsed again. For example,
					// {"RaffleTicket":[{...},{...}]} gives two handlers.
					JSONObject jsonObjectResult = new JSONObject(
							jsonStatusAndMessage.getString("Result"));

					JSONArray jsonarray = new JSONArray(
							jsonObjectResult.getString("RaffleTicket"));

					for (int i = 0; i < jsonarray.length(); i++) {

						JSONObject itemsobject = jsonarray.getJSONObject(i);

						// A new handler is made on each pass, so each list slot holds a different
						// object.
						myrafflesHandler = new MyRafflesHandler();

						myrafflesHandler.setinner_raffle_id(itemsobject
								.getString("raffle_id"));

						myrafflesHandler.setinner_reffle_ticket(itemsobject
								.getString("reffle_ticket"));

						myrafflesHandler.setinnerid(itemsobject
								.getString("id"));
						myraffleshandlerList.add(myrafflesHandler);

					}
				}
				else if(jsonStatusAndMessage.getString("status").equals("Failure"))
				{
					msg = jsonStatusAndMessage.getString("message");
				}
				
			} else {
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

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		// Both checks run, but a given className matches at most one of them.
		if (className.equals("ParentClass"))
			rewardsFragment.onResumegetMyRaffles(msg, status, myraffleshandlerList,
					myrafflesHandler);

		if (className.equals("MyTickets"))
			myTicketsFragment.onResumegetMyRaffles(msg, status,
					myraffleshandlerList, myrafflesHandler);
		dialog.dismiss();
	}
}
