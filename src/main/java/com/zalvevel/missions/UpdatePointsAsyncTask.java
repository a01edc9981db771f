/*
 * Reports the points earned in a mission to the server and records the completed mission locally.
 * The constructor opens the two local databases. doInBackground posts the form fields to the
 * "missionPoints" endpoint, parses the nested JSON reply, stores the new total under "POINTS" and,
 * on success, writes an accomplishment row. onPostExecute then closes both databases on the UI
 * thread and either shows the error message or pushes the total to the screen chosen by className.
 * The fields status, msg and totalPoints carry the results from the background step to the UI
 * step.
 */
package com.zalvevel.missions;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvevel.Constant;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.data.AccomplishmentsDataSource;
import com.zalvevel.data.SpecOpsDataSource;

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

public class UpdatePointsAsyncTask extends AsyncTask<Void, String, Void>{
	
	
	private static final String TAG = "UpdatePointsAsyncTask";

	Activity activity;
	
	/**
	 * Sent unchanged as form fields; points and missionZoneName also fill the accomplishment row
	 * when the mission is not a stored special op.
	 */
	private String userId="", deviceId="",points="",missionZoneName="",missionId="";
	
	/**
	 * Stays empty when the request fails before a status is parsed, and onPostExecute treats that
	 * as a failure.
	 */
	private String status="";
	private String msg = "";
	private String className = "";
	/**
	 * Base URL. doInBackground appends the endpoint name, and an AsyncTask instance can be
	 * executed only once, so the append happens a single time.
	 */
	private String serverUrl = Constant.missionPatrol;
	private String totalPoints = "";
	
	JSONObject jsonResult,jsonStatusAndMessage;
	SpecOpsDataSource specOpsDB;
	AccomplishmentsDataSource accomplishDB;
	
	
	public UpdatePointsAsyncTask(Activity activity, String userId, String deviceId, String missionZoneName, String points,String missionId,String className){
		this.activity = activity;
		this.userId = userId;
		this.deviceId = deviceId;
		this.missionZoneName = missionZoneName;
		this.points = points;
		this.missionId = missionId;
		this.className = className;
		
		// Opened here and closed in onPostExecute, so both stay open for the whole background
		// step.
		specOpsDB = new SpecOpsDataSource(activity);
		specOpsDB.open();
		
		accomplishDB = new AccomplishmentsDataSource(activity);
		accomplishDB.open();
		}
	

	@Override
	protected Void doInBackground(Void... unused) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("deviceId", deviceId));
		nameValuePairs.add(new BasicNameValuePair("missionZoneName", missionZoneName));
		nameValuePairs.add(new BasicNameValuePair("points", points));
		nameValuePairs.add(new BasicNameValuePair("missionId", missionId));
		
		serverUrl +="missionPoints";
		try{
	        HttpPost httppost = new HttpPost(serverUrl);
	        HttpClient httpclient = new DefaultHttpClient();
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        HttpResponse httpresponse = httpclient.execute(httppost);
	        HttpEntity httpEntity = httpresponse.getEntity();
	        if(httpEntity != null)
	        {
	        	InputStream is = httpEntity.getContent();			

	            // The reply wraps a second JSON document: "response" holds a string that is parsed
	            // again to reach the status and message.
	            String result = Constant.convertStreamToString(is);
	           // Parse the JSON string returned by the server
	            jsonResult = new JSONObject(result);
	            
	            String response = jsonResult.getString("response");
	            jsonStatusAndMessage = new JSONObject(response);  
	          
	            status = jsonStatusAndMessage.getString("status");

	            if(status.equals("Success")) {
	                msg = jsonStatusAndMessage.getString("message");
	                
	                totalPoints = jsonStatusAndMessage.getString("Total Points");
	                // JSONObject.getString turns a JSON null into the text "null", so that value,
	                // like an empty total, is stored as "0".
	                if(totalPoints!=null&&!totalPoints.equals("null")&&!totalPoints.equals("")){
	                	PreferenceConnector.writeString(activity, "POINTS", totalPoints);
	                }
	                else{
	                	PreferenceConnector.writeString(activity, "POINTS", "0");	
	                }
	            }
	            else if(status.equals("Failure")) {
	            	msg = jsonStatusAndMessage.getString("message");
	            }
	        }
	        else
	        {
	            msg = "Some problem occured.";	        }
	        httpclient.getConnectionManager().shutdown();
	        }
		catch(Exception e){
	        // Network, I/O and JSON errors all end here with the generic message.
	        msg = "Some problem occured.";
	    }
		
		// record the accomplishment when the server credited the points for a given mission id
		if(status.equals("Success") && missionId != null && !missionId.trim().isEmpty()){
			addCompletedMission();
		}
		return null;
	}
	
	private void addCompletedMission(){
		Log.d(TAG, "Completed Mission!!  " + missionId);
		//get special ops mission if there was one
		SpecialOperationHandler specOp = specOpsDB.getSpecOpByExternalId(missionId);
		
		//if no special operation was found
		if(specOp == null){
			Log.d(TAG, "mission wasnt a special op.  " + missionZoneName + " id: " + missionId);
			// Missions that are not special ops are recorded from this task's own fields, with a
			// blank description, image and reward type.
			accomplishDB.createAccomplishmentItem(missionId, missionZoneName, "", "", points, "", "");
		}
		else{
			Log.d(TAG, "SpecOp mission!  " + specOp.getmission_name());
			// Special ops are recorded with the stored mission's id, name, description, image,
			// value and reward type instead of the submitted points.
			accomplishDB.createAccomplishmentItem(specOp.getid(), specOp.getmission_name(), specOp.getdescription(), 
					specOp.getimageurl(), specOp.getmpValue(), "", specOp.getrewardType());
		}
		
	}
		

	@Override
	protected void onPostExecute(Void unused) {
		
		// Closing here, after doInBackground has finished, keeps both databases open for
		// addCompletedMission.
		specOpsDB.close();
		accomplishDB.close();
		
		
		// A failure shows its message and leaves the points on screen; on success any className
		// other than "SpecialOperations" updates InMissions.
		if(!status.equals("Success")) {
			Constant.showDialog(msg, activity);
		}
		else if(className.equals("SpecialOperations")) {
			SpecialOperations.updatePoints(totalPoints);
	    }
	    else{
	    	InMissions.updatePoints(totalPoints);
	    }
	}
}
