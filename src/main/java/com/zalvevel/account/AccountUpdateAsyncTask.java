/*
 * Sends a profile update to the server off the UI thread and reports the outcome to the screen
 * that started it. onPreExecute shows a blocking progress dialog. doInBackground posts the
 * form-encoded fields to the updateProfile/ endpoint, parses the nested JSON reply and, on
 * success, stores the returned profile in preferences. onPostExecute then passes msg and status to
 * the calling fragment if it is still added, and dismisses the dialog. The two constructors choose
 * the caller: the AccountUpdate one leaves parentClass empty, the RewardsFragment one stores the
 * value it is given.
 */
package com.zalvevel.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zalvevel.Constant;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.redeem.RewardsFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountUpdateAsyncTask extends AsyncTask<Void, String, Void>{
	
	/**
	 * Both are written on the worker thread and read in onPostExecute; AsyncTask makes those
	 * writes visible there. An empty status means no status was read from a reply.
	 */
	private String msg="", status = "";
	private String  baseUrl=Constant.missionPatrol;
	private String userId="",address1="",address2="",city="",country="",zipCode="",fName="",lName="",emailNotify="",gender="";

	JSONObject jsonResult;
	JSONObject jsonStatusAndMessage;

	private ProgressDialog dialog;
	// The caller's activity, taken on the UI thread: the preference writes on the worker thread
	// still have it when the screen has left that activity meanwhile (e.g. the device turned).
	private Context context;

	private AccountUpdate screen;
	private RewardsFragment rewardsScreen;
    /**
     * Empty selects screen as the callback target; any other value selects rewardsScreen.
     */
    private String parentClass="";
	
	
   /**
    * constructor
    */
  
	AccountUpdateAsyncTask(AccountUpdate screen,ProgressDialog dialog,String userID,String address1,String address2,String city,
			String country,String zipCode,String fName,String lName,String emailNotify,String gender ) 
	{
	   // Values are stored as given; encoding happens only when the request body is built.
	   this.dialog = dialog;
	   this.screen=screen;
	   this.context=screen.getActivity();
	   this.userId=userID;
	   this.address1=address1;
	   this.address2=address2;
	   this.city=city;
	   this.country=country;
	   this.zipCode=zipCode;
	   this.fName=fName;
	   this.lName=lName;
	   this.emailNotify=emailNotify;
	   this.gender=gender;
	   this.parentClass="";
	}
	public AccountUpdateAsyncTask(RewardsFragment rewardsScreen,ProgressDialog dialog,String userID,String address1,String address2,String city,
			String country,String zipCode,String fName,String lName,String emailNotify,String gender,String parentClass ) 
	{
	   this.dialog = dialog;
	   this.rewardsScreen=rewardsScreen;
	   this.context=rewardsScreen.getActivity();
	   this.userId=userID;
	   this.address1=address1;
	   this.address2=address2;
	   this.city=city;
	   this.country=country;
	   this.zipCode=zipCode;
	   this.fName=fName;
	   this.lName=lName;
	   this.emailNotify=emailNotify;
	   this.gender=gender;
	   this.parentClass=parentClass;
	}
	@Override
	protected void onPreExecute() 
	{

		dialog.setMessage("Please wait, retrieving your request.");
		// Not cancelable, so the user cannot close the dialog before onPostExecute dismisses it.
		dialog.setCancelable(false);
		dialog.show();
		
	}

	// form-encodes a value so user input cannot add or override request fields
	private static String encode(String value) throws UnsupportedEncodingException
	{
		// A null value is sent as the literal text "null". For example, "A&B St" becomes
		// "A%26B+St", so the & cannot start a new field.
		return value == null ? "null" : URLEncoder.encode(value, "UTF-8");
	}

	// call service
	@Override
	protected Void doInBackground(Void... unused) 
	{
		try 
		{
				HttpPost httppost = new HttpPost(baseUrl.concat("updateProfile/"));
				HttpClient httpclient = new DefaultHttpClient(); // Defines a new client to post the data.
	    		String params="userid="+encode(userId)+"&address1="+encode(address1)+"&address2="+encode(address2)+"&city="+encode(city)+"&country="+encode(country)+"&zipcode="+encode(zipCode)+"&firstname="+encode(fName)+"&lastname="+encode(lName)+"&emailnotify="+encode(emailNotify)+"&gender="+encode(gender);



			
		    // The declared form-urlencoded content type matches the encoding applied to each value
		    // above.
		    httppost.setEntity(new StringEntity(params, ContentType.APPLICATION_FORM_URLENCODED));
		   
				HttpResponse httpresponse = httpclient.execute(httppost);
				HttpEntity entity = httpresponse.getEntity();

				if (entity != null) 
				{
					InputStream instream = entity.getContent();

					String result = Constant.convertStreamToString(instream);
					// The reply's "response" value is read as a string and parsed again. getString
					// also returns the text of a nested object, so both nested objects and
					// embedded JSON text parse.
					jsonResult = new JSONObject(result);
					String response=jsonResult.getString("response");
					
					jsonStatusAndMessage = new JSONObject(response);
                    // The status is kept before branching, so the caller receives it even when it
                    // is neither "Success" nor "Failure"; in that case msg stays empty.
                    status = jsonStatusAndMessage.getString("status");
					if (jsonStatusAndMessage.getString("status").equals("Success"))
					{
						msg = jsonStatusAndMessage.getString("message");
                        // "User Profile" is read and parsed again in the same way. Each getString
                        // below throws JSONException if its key is missing, which the handler
                        // below catches.
                        JSONObject userProfileObject= new JSONObject(jsonStatusAndMessage.getString("User Profile"));
                        // Both branches write the same nine keys. These overwrite the values
                        // AccountUpdate.updateUI reads, so the form next shows what the server
                        // returned.
                        if(parentClass.equals("")) {
							// The context was taken from the calling fragment when the task was
							// made, so the fragment may have left its activity by now.
							PreferenceConnector.writeString(context, "USER_ID", userProfileObject.getString("id"));
							PreferenceConnector.writeString(context, "FIRSTNAME", userProfileObject.getString("firstname"));
							PreferenceConnector.writeString(context, "LASTNAME", userProfileObject.getString("lastname"));
							PreferenceConnector.writeString(context, "GENDER", userProfileObject.getString("gender"));
							PreferenceConnector.writeString(context, "EMAILNOTIFY", userProfileObject.getString("emailnotify"));
							PreferenceConnector.writeString(context, "ADDRESS1", userProfileObject.getString("address1"));
							PreferenceConnector.writeString(context, "COUNTRY", userProfileObject.getString("country"));
							PreferenceConnector.writeString(context, "ZIPCODE", userProfileObject.getString("zipcode"));
							PreferenceConnector.writeString(context, "CITY", userProfileObject.getString("city"));
                       }
                       else
                       {
						   PreferenceConnector.writeString(context, "USER_ID", userProfileObject.getString("id"));
						   PreferenceConnector.writeString(context, "FIRSTNAME", userProfileObject.getString("firstname"));
						   PreferenceConnector.writeString(context, "LASTNAME", userProfileObject.getString("lastname"));
						   PreferenceConnector.writeString(context, "GENDER", userProfileObject.getString("gender"));
						   PreferenceConnector.writeString(context, "EMAILNOTIFY", userProfileObject.getString("emailnotify"));
						   PreferenceConnector.writeString(context, "ADDRESS1", userProfileObject.getString("address1"));
						   PreferenceConnector.writeString(context, "COUNTRY", userProfileObject.getString("country"));
						   PreferenceConnector.writeString(context, "ZIPCODE", userProfileObject.getString("zipcode"));
						   PreferenceConnector.writeString(context, "CITY", userProfileObject.getString("city"));
                       }
					} else if (jsonStatusAndMessage.getString("status").equals("Failure"))
					{
						msg = jsonStatusAndMessage.getString("message");
					
					}

				}
				else
				{
					// A response with no body leaves status empty; the caller shows this message
					// without a title.
					msg="Some problem occured.";
				}
		} catch (JSONException e) {

			// Every caught failure gives the same message. status keeps whatever was read before
			// the failure, which is empty if the failure came first.
			msg ="Some problem occured.";
		}
			catch (UnsupportedEncodingException e)
			{
				msg ="Some problem occured.";
			}
			catch (ClientProtocolException e)
			{
				msg ="Some problem occured.";
			}
			catch (IOException e) 
			{
				msg ="Some problem occured.";
			}
			
				return null;
	}

	// after data load
	@Override
	protected void onPostExecute(Void unused) 	 
	{
		// The callback runs on the UI thread, which lets the callers build and show dialogs. A
		// caller that has left its activity meanwhile (the device turned) is not called back.
		if(parentClass.equals("")) {
			// Skipping the callback when the fragment is not added avoids building dialogs from a
			// fragment with no activity.
			if(screen.isAdded())
				screen.onResumeAccountUpdate(msg,status);
		}
		else if(rewardsScreen.isAdded())
			rewardsScreen.onResumeAccountUpdate(msg,status);
		
		parentClass="";
		// Dismissed after the callback has run, so any dialog the callback shows appears as the
		// progress dialog closes.
		dialog.dismiss();
	}

}
