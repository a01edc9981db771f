package com.zalvevel.account;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zalvevel.Constant;
import com.zalvevel.redeem.BuyTickets;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the list of raffle-ticket offers and gives it to BuyTickets on the UI thread. Failures
 * go into msg instead of being thrown, and msg is shown to the user.
 */
public final class BuyRafflesTicketsAsyncTask extends AsyncTask<Void, String, Void> {

	String status="";
	String msg="";
	private String baseUrl;
	private BuyTickets activity;
	private ProgressDialog dialog;
	JSONObject jsonResult;
	JSONObject jsonStatus_And_Messgae;
	ArrayList<BuyRafflesTicketsHandler> buyRafflesTicketsHandlerList;
	BuyRafflesTicketsHandler buyRafflesTicketsHandler =new BuyRafflesTicketsHandler();
	public BuyRafflesTicketsAsyncTask(BuyTickets activity,ProgressDialog dialog) {
		baseUrl = Constant.missionPatrol;
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		dialog.setMessage("Please wait, retrieving your request.");
		dialog.setCancelable(false);
		dialog.show();
		// A fresh list is made on every run, so entries from an earlier execution are never
		// reused.
		buyRafflesTicketsHandlerList = new ArrayList<BuyRafflesTicketsHandler>();
		buyRafflesTicketsHandlerList.clear();

	}

	@Override
	protected Void doInBackground(Void... unused) {
		try {
			final HttpPost post = new HttpPost(baseUrl.concat("getRaffletickets"));
			HttpClient client = new DefaultHttpClient();
			HttpResponse httpresponse = client.execute(post);
			HttpEntity entity = httpresponse.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				String result = Constant.convertStreamToString(instream);
				jsonResult = new JSONObject(result);
				String response = jsonResult.getString("response");
				// The "response" field is itself a JSON string and is parsed a second time to
				// reach status, message and data.
				jsonStatus_And_Messgae = new JSONObject(response);

				status  = jsonStatus_And_Messgae.getString("status");
				if (jsonStatus_And_Messgae.getString("status")
						.equals("Success")) {
					JSONArray jsonarray = new JSONArray(
							jsonStatus_And_Messgae.getString("data"));
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject itemsobject = jsonarray
								.getJSONObject(i);

						buyRafflesTicketsHandler = new BuyRafflesTicketsHandler();

						buyRafflesTicketsHandler.setid(itemsobject.getString("id"));
						// Display label built from the server fields, e.g. Ticket "5", value "100"
						// gives "Buy 5 Raffle Tickets = 100MP".
						buyRafflesTicketsHandler.setraffle_ticket_name("Buy "+itemsobject.getString("Ticket")+" Raffle Tickets = "+itemsobject.getString("value")+"MP");	
						buyRafflesTicketsHandlerList.add(buyRafflesTicketsHandler);
					}
				} else if (jsonStatus_And_Messgae.getString("status")
						.equals("Failure")) {
					msg = jsonStatus_And_Messgae.getString("message");
				}
			} else {
				msg = "Some problem occured.";
			}
			
		} catch (Exception e) {
			msg = "Some problem occured.";
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {
		// The second argument is the last item parsed. If nothing was parsed, it is the empty
		// handler created with the field.
		activity.onResumeBuyRafflesTickets(buyRafflesTicketsHandlerList,buyRafflesTicketsHandler);
		if (!msg.equals(""))
			Constant.showDialog(msg, activity.getActivity());
		dialog.dismiss();
	}
}
