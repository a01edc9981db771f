/*
 * Sends a raffle redemption request in the background while a non-cancelable progress dialog is
 * shown, then reports the server's message and status to RewardsFragment. The ticket numbers and
 * raffle id go into the request URL, and the reply uses the same nested "response" JSON format as
 * the reward list.
 */
package com.zalvevel.redeem;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zalvevel.Constant;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public final class RedeemRaffleAsyncTask extends AsyncTask<Void, String, Void> {
	private ProgressDialog dialog;
	private String msg = "", status = "";

	private RewardsFragment fragment;
	private String  ticketNumbers = "", raffleId = "";
	 JSONObject jsonResult, jsonStatusAndMessage;
	private String baseUrl = Constant.missionPatrol;

	RedeemRaffleAsyncTask(RewardsFragment fragment,
			ProgressDialog dialog, String ticketNumbers,
			String raffleId) {
		this.dialog = dialog;
		this.fragment = fragment;
		this.ticketNumbers = ticketNumbers;
		this.raffleId = raffleId;
	}

	@Override
	protected void onPreExecute() {
		dialog.setMessage("Please wait, retrieving your request.");
		dialog.setCancelable(false);
		this.dialog.show();

	}

	@Override
	protected Void doInBackground(Void... params) {

		// Parameters travel in the query string; the POST is sent with no body.
		String urlRedeemRaffle = baseUrl + "redeemRaffle?ticketno="
				+ ticketNumbers + "&raffleId=" + raffleId;

		try {
			HttpPost post = new HttpPost(urlRedeemRaffle);
			HttpClient client = new DefaultHttpClient();

			HttpResponse httpresponse = client.execute(post);
			HttpEntity entity = httpresponse.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				String result = Constant.convertStreamToString(instream);
				jsonResult = new JSONObject(result);

				String response = jsonResult.getString("response");

				jsonStatusAndMessage = new JSONObject(response);
				status = jsonStatusAndMessage.getString("status");
				// The message is read before the status test, so any status value yields the
				// server's message; if the message key is missing, the exception below replaces it
				// with the generic text.
				msg = jsonStatusAndMessage.getString("message");
				if (jsonStatusAndMessage.getString("status").equals(
						"Success")) {
					msg = jsonStatusAndMessage.getString("message");

				} else if (jsonStatusAndMessage.getString("status").equals(
						"Failure")) {
					msg = jsonStatusAndMessage.getString("message");

				}
			} else
				msg = "Some problem occured.";

		} catch (Exception e) {

			// Catches every failure, including network errors and missing keys; status keeps any
			// value parsed before the failure, or "" if none was.
			msg = "Some problem occured.";
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		// The fragment receives msg and status before the dialog is dismissed.
		fragment.onRedeemRaffles(msg, status);
		this.dialog.dismiss();
	}
}
