/*
 * Posts the user's email, password and device details to the login endpoint in the background and
 * parses the nested JSON reply. On success it stores the user's profile, then the points and
 * tickets, in preferences. The fields msg and status collect the outcome on the worker thread and
 * are handed to LoginScreen.onResumeLoginStatus on the UI thread. The shared progress dialog is
 * shown before the request and dismissed after the callback.
 */
package com.zalvevel.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zalvevel.Constant;
import com.zalvevel.PreferenceConnector;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoginScreenAsyncTask extends AsyncTask<Void, String, Void>{
	private ProgressDialog dialog;
	// The caller's activity, taken on the UI thread: the preference writes on the worker thread
	// still have it when the screen has left that activity meanwhile (e.g. the device turned).
	private Context context;
	private LoginScreen screen;
	/**
	 * Both default to "", so a status that is never set reaches the screen as a non-success.
	 */
	private String msg = "";
	private String status = "";
	/**
	 * Base address taken from Constant; the login path is appended per request, and
	 * fetchPointsAndTickets appends to the field itself.
	 */
	private String baseUrl = Constant.missionPatrol;
	private String email = "";
	private String password = "";
	private String deviceType="";
	private String deviceToken="";
	private String deviceId="";
	
	/**
	 * Reused for the login reply and then for the points reply.
	 */
	JSONObject jsonResult, jsonStatusAndMessage;

	
/**
 * Must be built on the UI thread while the screen is attached, because getActivity() is read here.
 */
LoginScreenAsyncTask(LoginScreen screen, ProgressDialog dialog,
		String email, String password,String deviceType, String deviceToken,String deviceID) {
	this.dialog = dialog;
	this.screen=screen;
	this.context=screen.getActivity();
	this.email = email;
	this.password = password;
	this.deviceType=deviceType;
	this.deviceToken=deviceToken;
	this.deviceId=deviceID;
}
	@Override
	protected void onPreExecute() {
		
		// Not cancelable, so the user cannot dismiss it while the request runs.
		dialog.setMessage("Please wait, retrieving your request.");
        dialog.setCancelable(false);
        dialog.show();
	}

	// Form-encodes a value; null is sent as the text "null".
	private static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	
@Override
	protected Void doInBackground(Void... unused) {
		
	
	ArrayList<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
	
	nameValuePairs.add(new BasicNameValuePair("email",this.email));
	nameValuePairs.add(new BasicNameValuePair("password",this.password));
	nameValuePairs.add(new BasicNameValuePair("deviceType",this.deviceType));
	nameValuePairs.add(new BasicNameValuePair("deviceToken",this.deviceToken));
	nameValuePairs.add(new BasicNameValuePair("deviceId",this.deviceId));
	
	
			try {
				HttpPost post = new HttpPost(baseUrl.concat("login/"));
				HttpClient client = new DefaultHttpClient();
				
				String postBody="email="+encode(this.email)+"&"+"password="+encode(this.password)+"&deviceType="+encode(this.deviceType)+"&deviceToken="+encode(this.deviceToken)+"&deviceId="+encode(this.deviceId);
				
				post.setEntity(new StringEntity(postBody, ContentType.APPLICATION_FORM_URLENCODED));
				// A reply with an error HTTP code is still read and parsed; only a missing entity
				// or an exception leads to the generic message.
				HttpResponse httpresponse=client.execute(post);
				HttpEntity entity=httpresponse.getEntity();
				if(entity!=null)
				{
					InputStream instream=entity.getContent();
					String result=Constant.convertStreamToString(instream);
					
					jsonResult=new JSONObject(result);
					
					// The "response" value is itself a JSON string, so it is parsed a second time;
					// "User Profile" below is nested the same way.
					String response=jsonResult.getString("response");
					jsonStatusAndMessage=new JSONObject(response);
					
					// A status other than "Success" or "Failure" leaves msg empty.
					status=jsonStatusAndMessage.getString("status");
					
	
					if(jsonStatusAndMessage.getString("status").equals("Success")) 
					{
						
					  msg=jsonStatusAndMessage.getString("message");
						
					 
					  JSONObject userProfile=new JSONObject(jsonStatusAndMessage.getString("User Profile"));
					  PreferenceConnector.writeString(context,"USER_ID",userProfile.getString("id"));
						PreferenceConnector.writeString(context,"FIRSTNAME",userProfile.getString("firstname"));
						PreferenceConnector.writeString(context,"LASTNAME",userProfile.getString("lastname"));
						PreferenceConnector.writeString(context,"GENDER",userProfile.getString("gender"));
						PreferenceConnector.writeString(context,"EMAILNOTIFY",userProfile.getString("emailnotify"));
						PreferenceConnector.writeString(context,"ADDRESS1",userProfile.getString("address1"));
						PreferenceConnector.writeString(context,"COUNTRY",userProfile.getString("country"));
						PreferenceConnector.writeString(context,"ZIPCODE",userProfile.getString("zipcode"));
						PreferenceConnector.writeString(context,"CITY",userProfile.getString("city"));
						PreferenceConnector.writeString(context,"REFERRALCODE",userProfile.getString("referralcode"));
						PreferenceConnector.writeString(context,"USER_EMAIL",userProfile.getString("email"));
					
						// Runs after USER_ID is written, because the points request reads the user
						// ID back from preferences.
						fetchPointsAndTickets();
						
					}
					else if(jsonStatusAndMessage.getString("status").equals("Failure"))
					{
						
						msg=jsonStatusAndMessage.getString("message");
					
						
					}
				}
				else 
					msg="Some problem occured.";
					
				
				
		} catch (JSONException e) {
			// Every caught failure sets the same generic message.
			msg="Some problem occured.";
		}
		
		catch (UnsupportedEncodingException e) {
			
			
			msg="Some problem occured.";
		}
		catch (ClientProtocolException e) {
			
			
			msg="Some problem occured.";
		} catch (IOException e) {
			
			msg="Some problem occured.";
		}
	
	return null;
}

/**
 * Runs on the worker thread from doInBackground. Its exceptions are swallowed, so a failure here
 * never changes the login's msg or status.
 */
public void fetchPointsAndTickets() {

	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	nameValuePairs.add(new BasicNameValuePair("deviceId", Constant.deviceId));
	
	nameValuePairs.add(new BasicNameValuePair("userId", PreferenceConnector.readString(context, "USER_ID", "")));
	
	// Appends to the field, which the login request has already used.
	baseUrl=baseUrl+"getPoints";


	try {
		HttpPost post = new HttpPost(baseUrl);
		HttpClient client = new DefaultHttpClient();
	
		// Unlike the login request, this body is built from the pair list by UrlEncodedFormEntity.
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		HttpResponse httpresponse = client.execute(post);
		HttpEntity entity = httpresponse.getEntity();
		if (entity != null) {
			InputStream instream = entity.getContent();
			String result = Constant.convertStreamToString(instream);

			jsonResult = new JSONObject(result);

			String response = jsonResult.getString("response");
			jsonStatusAndMessage = new JSONObject(response);

			if (jsonStatusAndMessage.getString("status")
					.equals("Success")) {

	
				
				// On Android, getString turns a JSON null into the text "null"; that value or an
				// empty Result stores POINTS as "0".
				if(jsonStatusAndMessage.getString("Result")!=null &&!jsonStatusAndMessage.getString("Result").equals("null") && !jsonStatusAndMessage.getString("Result").equals("")){
					
					PreferenceConnector.writeString(context,
							"POINTS", jsonStatusAndMessage.getString("Result"));
				}else{
					PreferenceConnector.writeString(context,
							"POINTS", "0");
				}
				
				// Tickets fall back to "0" only for a JSON null; an empty Totaltickets is stored
				// as "", unlike points.
				if(jsonStatusAndMessage.getString("Totaltickets")!=null &&! jsonStatusAndMessage.getString("Totaltickets").equals("null")){
					PreferenceConnector.writeString(context,
							"TICKETS", jsonStatusAndMessage.getString("Totaltickets"));
				}else{
					PreferenceConnector.writeString(context,
							"TICKETS", "0");
				}
	
				
			} }
		
	} catch (Exception e) {
	}

}



		
		@Override
		protected void onPostExecute(Void unused) {
		
		// Runs on the UI thread. A network or parse error leaves status as "", and the login
		// screen then shows msg. A screen that has left its activity meanwhile is not called back.
		if (screen.isAdded())
			screen.onResumeLoginStatus(msg, status);
		
			// The dialog is dismissed whether or not the screen was called back.
			dialog.dismiss();
		}
	
	

}
