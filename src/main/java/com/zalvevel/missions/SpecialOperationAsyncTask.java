package com.zalvevel.missions;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.zalvevel.Constant;
import com.zalvevel.data.SpecOpsDataSource;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the mission list on a worker thread, stores each mission through SpecOpsDataSource and
 * returns the result to the fragment on the UI thread. Each instance can run only once.
 */
public final class SpecialOperationAsyncTask extends
		AsyncTask<Void, String, Void> {
	private Fragment  frag;
	JSONObject jsonResult;
	private static final String TAG = "SpecialOperationsAsyncTask";
	private ProgressDialog dialog;
	private String msg = "", status="", id = "", userID ="", missionName = "", deviceID = "",
			description = "", imageurl = "", mpValue = "",className = "", url = "", rewardType = "",
			str = Constant.missionPatrol;
	ArrayList<SpecialOperationHandler> handlerList;
	SpecialOperationHandler operationHandler = new SpecialOperationHandler();
	SpecOpsDataSource dataSource;
	JSONObject jsonStatus_And_Messgae;

	SpecialOperationAsyncTask(Fragment activity,
			ProgressDialog dialog, String userID, String id, String deviceID, String className) {
		this.dialog = dialog;
		this.frag = activity;
		this.id = id;
		this.deviceID = deviceID;
		this.userID = userID;
		this.className = className;

		// The data source is opened in the constructor, so the fragment must already be attached
		// to an activity; onPostExecute closes it.
		dataSource = new SpecOpsDataSource(frag.getActivity());
		dataSource.open();
	}

	// can use UI thread here
	@Override
	protected void onPreExecute(){
		dialog.setMessage("Please wait, retrieving your request.");
		dialog.setCancelable(false);
		dialog.show();

		handlerList = new ArrayList<SpecialOperationHandler>();
		handlerList.clear();
	}

	// automatically done on worker thread (separate from UI thread)
	@Override
	protected Void doInBackground(final Void ... params){
		// For Special ops API
		Log.d(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
		ArrayList<NameValuePair> pr = new ArrayList<NameValuePair>();
		pr.add(new BasicNameValuePair("id",  id));
		pr.add(new BasicNameValuePair("deviceId", deviceID));
		pr.add(new BasicNameValuePair("userId", userID));
		pr.add(new BasicNameValuePair("deviceType", Constant.deviceType));

		// str starts from Constant.missionPatrol; the parameters go into the query string, and the
		// pr list is never sent.
		str = str + "GetMissions?id="+id+"&deviceId="+deviceID+"&userId="+userID+"&deviceType="+Constant.deviceType;
		try{
			HttpPost post = new HttpPost(str);
			HttpClient client = new DefaultHttpClient();
			HttpEntity entity = client.execute(post).getEntity();
			if(entity != null){
				String result = Constant.convertStreamToString(entity.getContent());
				jsonResult = new JSONObject(result);
				// "response" holds a JSON text nested as a string, so it is parsed a second time.
				String response = jsonResult.getString("response");
				jsonStatus_And_Messgae = new JSONObject(response);		
				status = jsonStatus_And_Messgae.getString("status");
				if(jsonStatus_And_Messgae.getString("status").equals("Success")){
					msg = jsonStatus_And_Messgae.getString("message");
					JSONArray jsonarray = new JSONArray(jsonStatus_And_Messgae.getString("Missions"));
					for(int i = 0; i < jsonarray.length() ; i++){
						JSONObject itemsobject = jsonarray.getJSONObject(i);
						// This overwrites the id field, which also held the mission type sent in
						// the request.
						id = itemsobject.getString("id");
						missionName = itemsobject.getString("mission_name");
						description = itemsobject.getString("description");
						imageurl = itemsobject.getString("image");
						mpValue = itemsobject.getString("mp_value");
						url = itemsobject.getString("url");
						rewardType = itemsobject.getString("reward_type");
						// After the loop operationHandler is the last mission parsed, or a blank
						// handler if there were none.
						operationHandler = dataSource.createSpecOpsItem(id, missionName, description, imageurl, mpValue, url,rewardType);
						handlerList.add(operationHandler);
						Log.i(TAG, "SpecOps | " + id + " | " + missionName + " | " + description + " | " + mpValue + " | " + imageurl+ " | " + rewardType);

					}
				}else if(jsonStatus_And_Messgae.getString("status").equals("Failure")){
					msg = jsonStatus_And_Messgae.getString("message");
				}
			}else{
				msg = "Some problem occured. Couldn't connect.";
			}
			client.getConnectionManager().shutdown();
		}catch(IOException | JSONException e){
			msg = "Some problem occured. ";
		}
		Log.d(TAG, "message: " + msg);
		return null;
	}

	// can use UI thread here
	@Override
	protected void onPostExecute(final Void unused){
		dataSource.close();
		((SpecialOperationsCallback) frag).onResumegetEvents(msg, status, handlerList, operationHandler);

		dialog.dismiss();
	}

	public interface SpecialOperationsCallback {
		void onResumegetEvents(String message,String status,ArrayList<SpecialOperationHandler> allmissionlist,SpecialOperationHandler eventshandler);
	}

}
