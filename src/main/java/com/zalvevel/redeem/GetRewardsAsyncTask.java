/*
 * Posts userId and rewardId to the getRewards/ endpoint on a worker thread while a non-cancelable
 * progress dialog is shown. doInBackground stores the reply's status and message in fields. It
 * falls back to a generic message when there is no body or when any exception is thrown.
 * onPostExecute only dismisses the dialog, so those fields are not passed on from here.
 */
package com.zalvevel.redeem;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zalvevel.Constant;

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

public final class GetRewardsAsyncTask extends AsyncTask<Void, String, Void> {
	private String msg = "", status = "";
	private String userID = "", rewardName = "", description = "", imageurl = "";
	private String rewardValue = "", rewardID = "", rewardCost = "";
	private String baseUrl = Constant.missionPatrol;
	JSONObject jsonResult, jsonStatusAndMessage;
	private ProgressDialog dialog;
	private RewardsFragment fragment;
	

	GetRewardsAsyncTask(RewardsFragment fragment, ProgressDialog dialog, String userID, String rewardID) {
		this.dialog = dialog;
		this.fragment = fragment;
		this.userID = userID;
		this.rewardID = rewardID;
	}
    @Override
   protected void onPreExecute() {
      dialog.setMessage("Please wait, retrieving your request.");
      dialog.setCancelable(false);
      dialog.show();
   }

    
   @Override
   protected Void doInBackground(Void... unused) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", userID));
		nameValuePairs.add(new BasicNameValuePair("rewardId", rewardID));
		try {
			HttpPost post = new HttpPost(baseUrl.concat("getRewards/"));
			HttpClient client = new DefaultHttpClient();
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpresponse = client.execute(post);
			HttpEntity entity = httpresponse.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				String result = Constant.convertStreamToString(instream);
				// The outer object's response member is a JSON string holding status and message,
				// so it is parsed twice.
				jsonResult = new JSONObject(result);
				String response = jsonResult.getString("response");
				jsonStatusAndMessage = new JSONObject(response);
				status = jsonStatusAndMessage.getString("status");
				// message is read for every status; a reply without a message key throws and is
				// caught below.
				msg = jsonStatusAndMessage.getString("message");
				
			} else {
				msg = "Some problem occured.";
			}
		} catch (Exception e) {
			// Network and JSON failures alike; status keeps any value set before the throw.
			msg = "Some problem occured.";
		}
       return null;
   }
   @Override
   protected void onPostExecute(Void unused) {
       dialog.dismiss();
   }
}
