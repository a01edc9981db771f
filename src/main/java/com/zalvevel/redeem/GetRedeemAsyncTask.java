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
	private String baseUrl = Constant.missionPatrol;
	JSONObject jsonResult, jsonStatus_And_Messgae;
	private ProgressDialog dialog;
	private RewardsFragment activity;
	

	GetRedeemAsyncTask(RewardsFragment activity, ProgressDialog dialog, String rewardID, String userID, String deviceID) {
		this.dialog = dialog;
		this.activity = activity;
		this.userID = userID;
		this.deviceID = deviceID;
		this.rewardID = rewardID;
		
	}
    @Override
   protected void onPreExecute() {
      String temp = "Please wait, retrieving your request.";
      dialog.setMessage(temp);
      dialog.setCancelable(false);
      dialog.show();
   }
   @Override
   protected Void doInBackground(Void... unused) {
		ArrayList<NameValuePair> pr = new ArrayList<NameValuePair>();
		pr.add(new BasicNameValuePair("userId", userID));
		pr.add(new BasicNameValuePair("deviceId", deviceID));
		pr.add(new BasicNameValuePair("rewardId", rewardID));
		try {
			HttpPost post = new HttpPost(baseUrl.concat("getReward/"));
			HttpClient client = new DefaultHttpClient();
			post.setEntity(new UrlEncodedFormEntity(pr));
			HttpResponse httpresponse = client.execute(post);
			HttpEntity entity = httpresponse.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				String result = Constant.convertStreamToString(instream);
				jsonResult = new JSONObject(result);
				String response = jsonResult.getString("response");
				jsonStatus_And_Messgae = new JSONObject(response);
				status = jsonStatus_And_Messgae.getString("status");
				if (jsonStatus_And_Messgae.getString("status").equals("Success")) {
					msg = jsonStatus_And_Messgae.getString("message");
				} else if (jsonStatus_And_Messgae.getString("status").equals("Failure")) {
					msg = jsonStatus_And_Messgae.getString("message");
				}	
				getpoints();
				
			} else {
				msg = "Some problem occured.";
			}
		} catch (Exception e) {
			msg = "Some problem occured.";
		}
       return null;
   }
   
   
   public void getpoints(){
	   ArrayList<NameValuePair> pr = new ArrayList<NameValuePair>();
	   pr.add(new BasicNameValuePair("deviceId", Constant.deviceId));
	   pr.add(new BasicNameValuePair("userId", PreferenceConnector.readString(activity.getActivity(), "USER_ID", "")));
	   baseUrl += "getPoints";
		try {
			HttpPost post = new HttpPost(baseUrl);
			HttpClient client = new DefaultHttpClient();
			post.setEntity(new UrlEncodedFormEntity(pr));
			HttpResponse httpresponse = client.execute(post);
			HttpEntity entity = httpresponse.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				String result = Constant.convertStreamToString(instream);
				jsonResult = new JSONObject(result);
				String response = jsonResult.getString("response");
				jsonStatus_And_Messgae = new JSONObject(response);
				
				if (jsonStatus_And_Messgae.getString("status").equals("Success")) {
						
						if (jsonStatus_And_Messgae.getString("Result") != null && !jsonStatus_And_Messgae.getString("Result").equals("null") && !jsonStatus_And_Messgae.getString("Result").equals("")) {
								PreferenceConnector.writeString(activity.getActivity(), "POINTS", jsonStatus_And_Messgae.getString("Result"));
						}else{
							PreferenceConnector.writeString(activity.getActivity(), "POINTS", "0");
							
						}
						if (jsonStatus_And_Messgae.getString("Totaltickets") != null && !jsonStatus_And_Messgae.getString("Totaltickets").equals("null")) {
							PreferenceConnector.writeString(activity.getActivity(), "TICKETS", jsonStatus_And_Messgae.getString("Totaltickets"));
							
						}else{
							PreferenceConnector.writeString(activity.getActivity(), "TICKETS", "0");
							
						}
				}
				
			} 
		} catch (Exception e) {
		}
		
    }
   
   @Override
   protected void onPostExecute(Void unused) {
       activity.onResumegetReedem(msg, status);
       dialog.dismiss();
   }
}
