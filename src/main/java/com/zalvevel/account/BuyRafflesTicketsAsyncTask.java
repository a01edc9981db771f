/*
 * Requests the raffle-ticket offers from the server and turns each into a BuyRafflesTicketsHandler
 * with a display label. onPreExecute shows the caller's dialog and creates the list,
 * doInBackground fills the list and the status and msg fields, and onPostExecute hands the results
 * to the screen, shows any message and dismisses the dialog. The fields are shared between the
 * background and UI threads and are read only after doInBackground has finished.
 */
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
	private BuyTickets screen;
	private ProgressDialog dialog;
	JSONObject jsonResult;
	JSONObject jsonStatusAndMessage;
	ArrayList<BuyRafflesTicketsHandler> buyRafflesTicketsHandlerList;
	/**
	 * Starts as an empty item and ends as the last parsed offer; onPostExecute passes it along
	 * with the list.
	 */
	BuyRafflesTicketsHandler buyRafflesTicketsHandler =new BuyRafflesTicketsHandler();
	public BuyRafflesTicketsAsyncTask(BuyTickets screen,ProgressDialog dialog) {
		baseUrl = Constant.missionPatrol;
		this.dialog = dialog;
		this.screen = screen;
	}

	@Override
	protected void onPreExecute() {
		dialog.setMessage("Please wait, retrieving your request.");
		dialog.setCancelable(false);
		dialog.show();
		// Made fresh before each run; it stays empty when the request fails before any offer is
		// parsed.
		buyRafflesTicketsHandlerList = new ArrayList<BuyRafflesTicketsHandler>();
		buyRafflesTicketsHandlerList.clear();

	}

	@Override
	protected Void doInBackground(Void... unused) {
		try {
			// Expects a JSON object whose response key holds a second JSON document as a string,
			// carrying status plus either data or message.
			final HttpPost post = new HttpPost(baseUrl.concat("getRaffletickets"));
			HttpClient client = new DefaultHttpClient();
			HttpResponse httpresponse = client.execute(post);
			HttpEntity entity = httpresponse.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				String result = Constant.convertStreamToString(instream);
				jsonResult = new JSONObject(result);
				String response = jsonResult.getString("response");
				jsonStatusAndMessage = new JSONObject(response);

				status  = jsonStatusAndMessage.getString("status");
				if (jsonStatusAndMessage.getString("status")
						.equals("Success")) {
					JSONArray offers = new JSONArray(
							jsonStatusAndMessage.getString("data"));
					for (int i = 0; i < offers.length(); i++) {
						JSONObject offer = offers
								.getJSONObject(i);

						buyRafflesTicketsHandler = new BuyRafflesTicketsHandler();

						buyRafflesTicketsHandler.setid(offer.getString("id"));
						// For example, Ticket 5 and value 100 give the label "Buy 5 Raffle Tickets
						// = 100MP".
						buyRafflesTicketsHandler.setraffle_ticket_name("Buy "+offer.getString("Ticket")+" Raffle Tickets = "+offer.getString("value")+"MP");	
						buyRafflesTicketsHandlerList.add(buyRafflesTicketsHandler);
					}
				} else if (jsonStatusAndMessage.getString("status")
						.equals("Failure")) {
					msg = jsonStatusAndMessage.getString("message");
				}
			} else {
				msg = "Some problem occured.";
			}
			
		} catch (Exception e) {
			// Any error, such as a missing key, keeps the offers parsed so far and sets the
			// generic message.
			msg = "Some problem occured.";
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {
		// The screen gets the list before any message dialog appears, including on failure, when
		// the list may be empty.
		screen.onResumeBuyRafflesTickets(buyRafflesTicketsHandlerList,buyRafflesTicketsHandler);
		if (!msg.equals(""))
			Constant.showDialog(msg, screen.getActivity());
		dialog.dismiss();
	}
}
