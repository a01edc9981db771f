/*
 * Fetches the missions for one mission type from the server, saves each one through
 * SpecOpsDataSource, and hands the results to the calling fragment. The constructor opens the data
 * source, and onPreExecute shows the dialog and creates an empty list on the UI thread.
 * doInBackground then sends a POST to Constant.missionPatrol plus "GetMissions" and parses the
 * reply into status, msg and handlerList. Finally onPostExecute closes the data source, calls the
 * fragment's onMissionsFetched and dismisses the dialog. The fragment must implement
 * SpecialOperationsCallback, because it is only cast to that type when the results are delivered.
 */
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

public final class SpecialOperationAsyncTask extends
		AsyncTask<Void, String, Void> {
	private Fragment  frag;
	JSONObject jsonResult;
	private static final String TAG = "SpecialOperationsAsyncTask";
	private ProgressDialog dialog;
	/**
	 * Every field starts as ""; status stays "" unless parsing reaches the status field, and msg
	 * stays "" when the status is neither "Success" nor "Failure".
	 */
	private String msg = "", status="", id = "", userID ="", missionName = "", deviceID = "",
			description = "", imageurl = "", mpValue = "",className = "", url = "", rewardType = "",
			requestUrl = Constant.missionPatrol;
	ArrayList<SpecialOperationHandler> handlerList;
	/**
	 * After the loop this holds the last mission created; it stays an empty handler when no
	 * missions were parsed, and it is passed to the callback as lastMission.
	 */
	SpecialOperationHandler operationHandler = new SpecialOperationHandler();
	SpecOpsDataSource dataSource;
	JSONObject jsonStatusAndMessage;

	SpecialOperationAsyncTask(Fragment fragment,
			ProgressDialog dialog, String userID, String id, String deviceID, String className) {
		this.dialog = dialog;
		this.frag = fragment;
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

		// Created on the UI thread before doInBackground runs, so the callback always gets a list,
		// which is empty when nothing was parsed.
		handlerList = new ArrayList<SpecialOperationHandler>();
	}

	// automatically done on worker thread (separate from UI thread)
	@Override
	protected Void doInBackground(final Void ... params){
		// For Special ops API
		Log.d(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("id",  id));
		nameValuePairs.add(new BasicNameValuePair("deviceId", deviceID));
		nameValuePairs.add(new BasicNameValuePair("userId", userID));
		nameValuePairs.add(new BasicNameValuePair("deviceType", Constant.deviceType));

		// requestUrl starts from Constant.missionPatrol; the parameters go into the query string, and
		// the nameValuePairs list is never sent.
		requestUrl = requestUrl + "GetMissions?id="+id+"&deviceId="+deviceID+"&userId="+userID+"&deviceType="+Constant.deviceType;
		try{
			HttpPost post = new HttpPost(requestUrl);
			HttpClient client = new DefaultHttpClient();
			HttpEntity entity = client.execute(post).getEntity();
			if(entity != null){
				String result = Constant.convertStreamToString(entity.getContent());
				// The reply is nested: the top-level object's "response" member is itself a JSON
				// string, which is parsed again to read "status", "message" and "Missions".
				jsonResult = new JSONObject(result);
				String response = jsonResult.getString("response");
				jsonStatusAndMessage = new JSONObject(response);		
				status = jsonStatusAndMessage.getString("status");
				if(jsonStatusAndMessage.getString("status").equals("Success")){
					msg = jsonStatusAndMessage.getString("message");
					// "Missions" is read as a string and then parsed as an array.
					JSONArray jsonarray = new JSONArray(jsonStatusAndMessage.getString("Missions"));
					for(int i = 0; i < jsonarray.length() ; i++){
						JSONObject itemsobject = jsonarray.getJSONObject(i);
						// This overwrites id with each mission's id; the request id was already
						// placed in requestUrl, so the request itself is not affected.
						id = itemsobject.getString("id");
						missionName = itemsobject.getString("mission_name");
						description = itemsobject.getString("description");
						imageurl = itemsobject.getString("image");
						mpValue = itemsobject.getString("mp_value");
						url = itemsobject.getString("url");
						rewardType = itemsobject.getString("reward_type");
						// Each mission goes through the data source, and the handler it returns is
						// what ends up in the list.
						operationHandler = dataSource.createSpecOpsItem(id, missionName, description, imageurl, mpValue, url,rewardType);
						handlerList.add(operationHandler);
						Log.i(TAG, "SpecOps | " + id + " | " + missionName + " | " + description + " | " + mpValue + " | " + imageurl+ " | " + rewardType);

					}
				}else if(jsonStatusAndMessage.getString("status").equals("Failure")){
					msg = jsonStatusAndMessage.getString("message");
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
		// Runs on the UI thread after doInBackground; the data source is closed before the
		// fragment is told about the results.
		dataSource.close();
		((SpecialOperationsCallback) frag).onMissionsFetched(msg, status, handlerList, operationHandler);

		dialog.dismiss();
	}

	/**
	 * Implemented by the fragment passed to the constructor; message and status come straight from
	 * the parsed reply or the error text.
	 */
	public interface SpecialOperationsCallback {
		void onMissionsFetched(String message,String status,ArrayList<SpecialOperationHandler> missions,SpecialOperationHandler lastMission);
	}

}
