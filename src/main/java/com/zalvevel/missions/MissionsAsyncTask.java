/*
 * Fetches the mission type list for Missions: onPreExecute shows the given dialog, doInBackground
 * posts to the getMissionType/ endpoint and parses the reply, and onPostExecute hands message,
 * status and list to Missions.onMissionTypesFetched before dismissing the dialog. The reply nests
 * a JSON text under "response" whose status, message and "Mission Types" array are read, and four
 * default entries are appended after the server's types. Every caught failure sets the same
 * generic message.
 */
package com.zalvevel.missions;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zalvevel.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MissionsAsyncTask extends AsyncTask<Void, String, Void> {

	JSONObject jsonResult, jsonStatusAndMessage;
	private String msg = "", status="";
	private ProgressDialog dialog = null;
	ArrayList<MissionsHandler> handlerList;
	/**
	 * Ends as the last entry added and is passed to the callback along with the list.
	 */
	MissionsHandler missionHandler = new MissionsHandler();
	/**
	 * id keeps the last server type ID after the loop; the default IDs count on from it.
	 */
	private String id = "", missiontypeName = "";
	private Missions missions;
	private String baseUrl = Constant.missionPatrol;
	/**
	 * Appended after the server types; "Missions" is one of the names openMissionScreen opens.
	 */
	private String[] defaultMissionNames = {"Missions","Quick Video Mission - Earn: 1MP", "Quick Video Mission - Zone 2", "Quick Video Mission - Zone 3"};

	/**
	 * dialog must be non-null, since onPreExecute uses it without a check.
	 */
	MissionsAsyncTask(Missions missions, ProgressDialog dialog) {
		this.dialog = dialog;
		this.missions = missions;
	}

	@Override
	protected void onPreExecute() {
		dialog.setMessage("Please wait, retrieving your request.");
		dialog.setCancelable(false);
		dialog.show();
		// A fresh list per run, so the fields reflect only this fetch.
		handlerList = new ArrayList<MissionsHandler>();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(baseUrl.concat("getMissionType/"));
			HttpResponse httpresponse = httpclient.execute(httppost);
			HttpEntity httpentity = httpresponse.getEntity();
			if (httpentity != null) {
				InputStream inputStream = httpentity.getContent();
				String result = Constant.convertStreamToString(inputStream);
				jsonResult = new JSONObject(result);
				// The "response" value is itself a JSON text, so it is parsed a second time.
				String resultval = jsonResult.getString("response");
				jsonStatusAndMessage = new JSONObject(resultval);
				// status stays "" when the request or parsing fails before this line; the fragment
				// takes the list only on "Success".
				status = jsonStatusAndMessage.getString("status");
				if (jsonStatusAndMessage.getString("status").equals("Success")) {
					msg = jsonStatusAndMessage.getString("message");
					JSONArray jsonarray = new JSONArray(jsonStatusAndMessage.getString("Mission Types"));

					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject itemsobject = jsonarray.getJSONObject(i);
						// A missing id or name throws JSONException and ends the loop, leaving the
						// entries read so far with status already "Success".
						id = itemsobject.getString("id");
						missiontypeName = itemsobject.getString("name");

						missionHandler = new MissionsHandler();
						missionHandler.setid(id);
						missionHandler.setname(missiontypeName);

						handlerList.add(missionHandler);
					}
					
					for(int i=0;i<defaultMissionNames.length; i++){
						missionHandler = new MissionsHandler();
						// IDs continue from the last server ID: if it is "3", the defaults get 4,
						// 5, 6 and 7. When the server returns no types, or a last ID that is no
						// number, parseInt throws and no defaults are added.
						missionHandler.setid(Integer.toString((Integer.parseInt(id)+i)+1));
						missionHandler.setname(defaultMissionNames[i]);
						handlerList.add(missionHandler);
					}
					
				}else if (jsonStatusAndMessage.getString("status").equals("Failure")) {
					msg = jsonStatusAndMessage.getString("message");
				}
			} else {
				msg = "Some problem occured.";
			}
		} catch (JSONException e) {
			msg = "Some problem occured.";
		} catch (UnsupportedEncodingException e) {
			msg = "Some problem occured.";
		} catch (ClientProtocolException e) {
			msg = "Some problem occured.";
		} catch (IOException e) {
			msg = "Some problem occured.";
		} catch (NumberFormatException e) {
			msg = "Some problem occured.";
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread, so the fragment can update its views inside the callback.
		missions.onMissionTypesFetched(msg, status, handlerList, missionHandler);
		if (dialog != null) {
		    dialog.dismiss();
		    dialog = null;
		}
	}
}
