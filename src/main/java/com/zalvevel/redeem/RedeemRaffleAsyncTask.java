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

/**
 * Sends one raffle redemption and reports the server's status and message back to the fragment.
 */
public final class RedeemRaffleAsyncTask extends AsyncTask<Void, String, Void> {
	private ProgressDialog dialog;
	private String msg = "", status = "";

	private RewardsFragment activity;
	private String  availableTickets = "", availableTicketsID = "";
	 JSONObject jsonResult, jsonStatus_And_Messgae;
	private String baseUrl = Constant.missionPatrol;

	RedeemRaffleAsyncTask(RewardsFragment activity,
			ProgressDialog dialog, String availableTickets,
			String availableTicketsID) {
		this.dialog = dialog;
		this.activity = activity;
		this.availableTickets = availableTickets;
		this.availableTicketsID = availableTicketsID;
	}

	@Override
	protected void onPreExecute() {
		dialog.setMessage("Please wait, retrieving your request.");
		dialog.setCancelable(false);
		this.dialog.show();

	}

	@Override
	protected Void doInBackground(Void... params) {

		// The ticket count and raffle id travel in the query string without encoding, and no form
		// entity is set on the POST.
		String urlRedeemRaffle = baseUrl + "redeemRaffle?ticketno="
				+ availableTickets + "&raffleId=" + availableTicketsID;

		try {
			HttpPost post = new HttpPost(urlRedeemRaffle);
			HttpClient client = new DefaultHttpClient();

			HttpResponse httpresponse = client.execute(post);
			HttpEntity _entity = httpresponse.getEntity();
			if (_entity != null) {
				InputStream instream = _entity.getContent();
				String result = Constant.convertStreamToString(instream);
				jsonResult = new JSONObject(result);

				String response = jsonResult.getString("response");

				jsonStatus_And_Messgae = new JSONObject(response);
				status = jsonStatus_And_Messgae.getString("status");
				// The message is read before the status branch. A missing "message" key throws and
				// reports the generic problem text, even though status is already set.
				msg = jsonStatus_And_Messgae.getString("message");
				if (jsonStatus_And_Messgae.getString("status").equals(
						"Success")) {
					msg = jsonStatus_And_Messgae.getString("message");

				} else if (jsonStatus_And_Messgae.getString("status").equals(
						"Failure")) {
					msg = jsonStatus_And_Messgae.getString("message");

				}
			} else
				msg = "Some problem occured.";

		} catch (Exception e) {

			// The catch-all turns any network or JSON failure into the same generic message. In
			// that case status keeps whatever was set before the failure.
			msg = "Some problem occured.";
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		activity.onRedeemRaffles(msg, status);
		this.dialog.dismiss();
	}
}
