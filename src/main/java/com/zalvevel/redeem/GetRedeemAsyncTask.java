/*
 * Redeems one reward on a worker thread, then refreshes the stored point and ticket balances.
 * onPreExecute shows a non-cancelable progress dialog. doInBackground posts userId, deviceId and
 * rewardId to getReward/ and then calls getpoints. onPostExecute passes msg and status to
 * RewardsFragment.onRedeemReward and then dismisses the dialog. The msg and status fields carry
 * the outcome from the worker thread to the UI thread, and getpoints writes the POINTS and TICKETS
 * preferences as a side effect.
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

public final class GetRedeemAsyncTask extends AsyncTask<Void, String, Void> {
	private String msg = "", status = "";
	private String userID = "", rewardID = "", deviceID = "";
	/**
	 * doInBackground reads this with concat, which leaves it unchanged; getpoints appends to the
	 * field itself.
	 */
	private String baseUrl = Constant.missionPatrol;
	JSONObject jsonResult, jsonStatusAndMessage;
	private ProgressDialog dialog;
	private RewardsFragment fragment;
	

	GetRedeemAsyncTask(RewardsFragment fragment, ProgressDialog dialog, String rewardID, String userID, String deviceID) {
		this.dialog = dialog;
		this.fragment = fragment;
		this.userID = userID;
		this.deviceID = deviceID;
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
		nameValuePairs.add(new BasicNameValuePair("deviceId", deviceID));
		nameValuePairs.add(new BasicNameValuePair("rewardId", rewardID));
		try {
			HttpPost post = new HttpPost(baseUrl.concat("getReward/"));
			HttpClient client = new DefaultHttpClient();
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpresponse = client.execute(post);
			HttpEntity entity = httpresponse.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				String result = Constant.convertStreamToString(instream);
				// The outer object's response member is itself a JSON string, so it is parsed a
				// second time to reach status and message.
				jsonResult = new JSONObject(result);
				String response = jsonResult.getString("response");
				jsonStatusAndMessage = new JSONObject(response);
				status = jsonStatusAndMessage.getString("status");
				// Only Success or Failure copy the message; any other status leaves msg empty
				// while status keeps the server's value.
				if (jsonStatusAndMessage.getString("status").equals("Success")) {
					msg = jsonStatusAndMessage.getString("message");
				} else if (jsonStatusAndMessage.getString("status").equals("Failure")) {
					msg = jsonStatusAndMessage.getString("message");
				}	
				// Runs after any parsed reply. getpoints catches its own errors, so a failed
				// refresh does not alter msg or status.
				getpoints();
				
			} else {
				msg = "Some problem occured.";
			}
		} catch (Exception e) {
			// Network and JSON errors both end here. status keeps any value set before the throw,
			// so it stays empty if the request itself failed.
			msg = "Some problem occured.";
		}
       return null;
   }
   
   
   public void getpoints(){
	   ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	   nameValuePairs.add(new BasicNameValuePair("deviceId", Constant.deviceId));
	   nameValuePairs.add(new BasicNameValuePair("userId", PreferenceConnector.readString(fragment.getActivity(), "USER_ID", "")));
	   // baseUrl is still Constant.missionPatrol at this point, so this posts to missionPatrol
	   // plus getPoints, with no trailing slash.
	   baseUrl += "getPoints";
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
				
				if (jsonStatusAndMessage.getString("status").equals("Success")) {
						
						// A Result of "null" or "" is stored as "0". An absent key makes getString
						// throw, which goes to the empty catch instead.
						if (jsonStatusAndMessage.getString("Result") != null && !jsonStatusAndMessage.getString("Result").equals("null") && !jsonStatusAndMessage.getString("Result").equals("")) {
								PreferenceConnector.writeString(fragment.getActivity(), "POINTS", jsonStatusAndMessage.getString("Result"));
						}else{
							PreferenceConnector.writeString(fragment.getActivity(), "POINTS", "0");
							
						}
						// Unlike Result, an empty Totaltickets is stored as is; only "null"
						// becomes "0".
						if (jsonStatusAndMessage.getString("Totaltickets") != null && !jsonStatusAndMessage.getString("Totaltickets").equals("null")) {
							PreferenceConnector.writeString(fragment.getActivity(), "TICKETS", jsonStatusAndMessage.getString("Totaltickets"));
							
						}else{
							PreferenceConnector.writeString(fragment.getActivity(), "TICKETS", "0");
							
						}
				}
				
			} 
		} catch (Exception e) {
		}
		
    }
   
   @Override
   protected void onPostExecute(Void unused) {
       fragment.onRedeemReward(msg, status);
       dialog.dismiss();
   }
}
