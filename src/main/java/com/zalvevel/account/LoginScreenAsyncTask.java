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

/**
 * Posts the login form, stores the returned profile in preferences, then fetches points and
 * tickets in the same background pass.
 */
public final class LoginScreenAsyncTask extends AsyncTask<Void, String, Void>{
	private ProgressDialog dialog;
	// The caller's activity, taken on the UI thread: the preference writes on the worker thread
	// still have it when the screen has left that activity meanwhile (e.g. the device turned).
	private Context context;
	private LoginScreen activity;
	private String msg = "";
	private String status = "";
	private String baseUrl = Constant.missionPatrol;
	private String email = "";
	private String password = "";
	private String deviceType="";
	private String deviceToken="";
	private String deviceId="";
	
	JSONObject jsonResult, jsonStatus_And_Messgae;

	
LoginScreenAsyncTask(LoginScreen activity, ProgressDialog dialog,
		String email, String password,String deviceType, String deviceToken,String deviceID) {
	this.dialog = dialog;
	this.activity=activity;
	this.context=activity.getActivity();
	this.email = email;
	this.password = password;
	this.deviceType=deviceType;
	this.deviceToken=deviceToken;
	this.deviceId=deviceID;
}
	@Override
	protected void onPreExecute() {
		
		dialog.setMessage("Please wait, retrieving your request.");
        dialog.setCancelable(false);
        dialog.show();
	}

	// Form-encodes a value; null is sent as the text "null".
	private static String encode(String value) throws UnsupportedEncodingException {
		// UTF-8 form encoding keeps characters such as '&' or '=' in a password from splitting the
		// body into extra fields.
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	
@Override
	protected Void doInBackground(Void... unused) {
		
	
	// Not sent. The request body is built by hand below.
	ArrayList<NameValuePair> pr=new ArrayList<NameValuePair>();
	
	pr.add(new BasicNameValuePair("email",this.email));
	pr.add(new BasicNameValuePair("password",this.password));
	pr.add(new BasicNameValuePair("deviceType",this.deviceType));
	pr.add(new BasicNameValuePair("deviceToken",this.deviceToken));
	pr.add(new BasicNameValuePair("deviceId",this.deviceId));
	
	
			try {
				HttpPost post = new HttpPost(baseUrl.concat("login/"));
				HttpClient client = new DefaultHttpClient();
				
				String postBody="email="+encode(this.email)+"&"+"password="+encode(this.password)+"&deviceType="+encode(this.deviceType)+"&deviceToken="+encode(this.deviceToken)+"&deviceId="+encode(this.deviceId);
				
				post.setEntity(new StringEntity(postBody, ContentType.APPLICATION_FORM_URLENCODED));
				HttpResponse httpresponse=client.execute(post);
				HttpEntity entity=httpresponse.getEntity();
				if(entity!=null)
				{
					InputStream instream=entity.getContent();
					String result=Constant.convertStreamToString(instream);
					
					jsonResult=new JSONObject(result);
					
					String response=jsonResult.getString("response");
					// The "response" field is itself a JSON string and is parsed a second time.
					jsonStatus_And_Messgae=new JSONObject(response);
					
					status=jsonStatus_And_Messgae.getString("status");
					
	
					if(jsonStatus_And_Messgae.getString("status").equals("Success")) 
					{
						
					  msg=jsonStatus_And_Messgae.getString("message");
						
					 
					  // Any profile field that is missing throws JSONException. Fields already
					  // written stay in preferences, the message becomes the generic error, and
					  // the status remains "Success".
					  JSONObject userobj=new JSONObject((jsonStatus_And_Messgae.getString("User Profile").toString()));
					  PreferenceConnector.writeString(context,"USER_ID",userobj.getString("id"));
						PreferenceConnector.writeString(context,"FIRSTNAME",userobj.getString("firstname"));
						PreferenceConnector.writeString(context,"LASTNAME",userobj.getString("lastname"));
						PreferenceConnector.writeString(context,"GENDER",userobj.getString("gender"));
						PreferenceConnector.writeString(context,"EMAILNOTIFY",userobj.getString("emailnotify"));
						PreferenceConnector.writeString(context,"ADDRESS1",userobj.getString("address1"));
						PreferenceConnector.writeString(context,"COUNTRY",userobj.getString("country"));
						PreferenceConnector.writeString(context,"ZIPCODE",userobj.getString("zipcode"));
						PreferenceConnector.writeString(context,"CITY",userobj.getString("city"));
						PreferenceConnector.writeString(context,"REFERRALCODE",userobj.getString("referralcode"));
						PreferenceConnector.writeString(context,"USER_EMAIL",userobj.getString("email"));
					
						// Runs only after USER_ID is written, because it reads that value back.
						getpointTicket();
						
					}
					else if(jsonStatus_And_Messgae.getString("status").equals("Failure"))
					{
						
						msg=jsonStatus_And_Messgae.getString("message");
					
						
					}
				}
				else 
					msg="Some problem occured.";
					
				
				
		} catch (JSONException e) {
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

public void getpointTicket() {

	ArrayList<NameValuePair> pr = new ArrayList<NameValuePair>();
	pr.add(new BasicNameValuePair("deviceId", Constant.deviceId));
	
	pr.add(new BasicNameValuePair("userId", PreferenceConnector.readString(context, "USER_ID", "")));
	
	// Appends to the instance URL field, so a second call on the same task would request
	// "getPointsgetPoints".
	baseUrl=baseUrl+"getPoints";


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

			if (jsonStatus_And_Messgae.getString("status")
					.equals("Success")) {

	
				
				// A "Result" that is empty or the text "null" is stored as "0". An empty
				// "Totaltickets" is stored as it is.
				if(jsonStatus_And_Messgae.getString("Result")!=null &&!jsonStatus_And_Messgae.getString("Result").equals("null") && !jsonStatus_And_Messgae.getString("Result").equals("")){
					
					PreferenceConnector.writeString(context,
							"POINTS", jsonStatus_And_Messgae.getString("Result"));
				}else{
					PreferenceConnector.writeString(context,
							"POINTS", "0");
				}
				
				if(jsonStatus_And_Messgae.getString("Totaltickets")!=null &&! jsonStatus_And_Messgae.getString("Totaltickets").equals("null")){
					PreferenceConnector.writeString(context,
							"TICKETS", jsonStatus_And_Messgae.getString("Totaltickets"));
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
		if (activity.isAdded())
			activity.onResumeLoginStatus(msg, status);
		
			dialog.dismiss();
		}
	
	

}
