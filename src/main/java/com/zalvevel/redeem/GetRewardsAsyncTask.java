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
	JSONObject jsonResult, jsonStatus_And_Messgae;
	private ProgressDialog dialog;
	private RewardsFragment activity;
	

	GetRewardsAsyncTask(RewardsFragment activity, ProgressDialog dialog, String userID, String rewardID) {
		this.dialog = dialog;
		this.activity = activity;
		this.userID = userID;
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
		pr.add(new BasicNameValuePair("rewardId", rewardID));
		try {
			HttpPost post = new HttpPost(baseUrl.concat("getRewards/"));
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
				msg = jsonStatus_And_Messgae.getString("message");
				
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
       dialog.dismiss();
   }
}
