/*
 * Registers a user who signed in with Facebook. onPreExecute shows a non-cancelable progress
 * dialog. doInBackground posts form-encoded profile and device fields to registration_fb/ and
 * parses a reply whose "response" value is itself a JSON string. On "Success" it stores the
 * returned profile in preferences, then calls fetchPointsAndTickets on the same worker thread to
 * refresh POINTS and TICKETS; on "Failure" it closes the Facebook session. onPostExecute, on the
 * UI thread, records a registration event when alreadyreg is "0", calls the LoginScreen back if it
 * is still added, and dismisses the dialog. msg, status and alreadyRegistered carry results from
 * the worker thread to onPostExecute.
 */
package com.zalvevel.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.facebook.Session;
import com.zalvevel.Constant;
import com.zalvevel.PreferenceConnector;
import com.mobileapptracker.MobileAppTracker;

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
 * this class is async task for http post and get respond by calling the url
 * with parameter userID, email , first name, last name, referral code, Gender,
 * message ,status, device type , device city,and country
 **/
public final class FBRegisterScreenAsyncTask extends
		AsyncTask<Void, String, Void> {

	/**
	 * Holds the outcome for onPostExecute. alreadyRegistered stays "" unless registration succeeds,
	 * which keeps tracking off on failure.
	 */
	private String msg = "";
	/**
	 * Stays "" if the request or parsing fails before status is read, and onPostExecute then skips
	 * tracking.
	 */
	private String status = "";
	/**
	 * fetchPointsAndTickets appends "getPoints" to this field, so it must run after the
	 * registration URL has been built from it.
	 */
	private String baseUrl = Constant.missionPatrol;
	private String userId = "";
	private String email = "";
	private String address1 = "";
	private String address2 = "";
	private String city = "";
	private String country = "";
	private String pinZip = "";
	private String deviceType = "";
	private String deviceToken = "";
	private String deviceId = "";
	private String fName = "";
	private String lName = "";
	private String referralCode = "";
	private String gender = "";
	private String emailNotify = "";
	private String alreadyRegistered = "";
	private LoginScreen screen;
	private ProgressDialog dialog;
	// The caller's activity, taken on the UI thread: the preference writes on the worker thread
	// still have it when the screen has left that activity meanwhile (e.g. the device turned).
	private Context context;

	/**
	 * Both JSON fields are reused by fetchPointsAndTickets, which overwrites the registration
	 * reply.
	 */
	JSONObject jsonResult;
	JSONObject jsonStatusAndMessage;

	//constructor to get values of these parameters.
	FBRegisterScreenAsyncTask(LoginScreen screen, String fName ,String lName ,String gender,String referralCode,String emailNotify, ProgressDialog dialog,
			String email, String address1, String address2, String city, String country,
			String pinZip, String deviceType, String deviceToken,
			String deviceId) {
		this.dialog = dialog;
		this.screen = screen;
		// The constructor must run while the screen is attached, since getActivity() returns null
		// for a detached fragment.
		this.context = screen.getActivity();
		this.fName = fName;
		this.lName = lName;
		this.referralCode = referralCode;
		this.emailNotify = emailNotify;
		this.gender = gender;
		this.email = email;
		this.address1 = address1;
		this.address2 = address2;
		this.city = city;
		this.country = country;
		this.pinZip = pinZip;
		this.deviceType = deviceType;
		this.deviceToken = deviceToken;
		this.deviceId = deviceId;
	}

	// show progress dialog box
	protected void onPreExecute() {
		dialog.setMessage("Please wait, retrieving your request.");
		dialog.setCancelable(false);
		dialog.show();
	}

	// form-encode a value for the post body
	private static String encode(String value) throws UnsupportedEncodingException {
		// A null value becomes the text "null"; anything else is UTF-8 form-encoded, so "a b&c"
		// becomes "a+b%26c" and cannot break the & separators.
		return value == null ? "null" : URLEncoder.encode(value, "UTF-8");
	}

	// doinBackground method to get the results from services
	protected Void doInBackground(Void... unused) 
	{

		try {
			HttpPost request = new HttpPost(
					baseUrl.concat("registration_fb/"));
			HttpClient client = new DefaultHttpClient();
			// The body is built by hand. The server's field names differ from ours in places:
			// pinZip is sent as zipcode, and referralCode as referral_code.
			String postBody = "email=" + encode(email) + "&address1=" + encode(address1)
					+ "&address2=" + encode(address2) + "&city=" + encode(city) + "&country=" + encode(country)
					+ "&zipcode=" + encode(pinZip) + "&deviceType=" + encode(deviceType)
					+ "&deviceToken=" + encode(deviceToken) + "&deviceId=" + encode(deviceId) +
					 "&referral_code="+ encode(referralCode) + "&firstname="+ encode(fName) + "&lastname="+ encode(lName)
					 + "&emailnotify="+ encode(emailNotify) + "&gender="+ encode(gender);

			// The form content type makes the server read this string exactly as
			// UrlEncodedFormEntity would send pairs.
			request.setEntity(new StringEntity(postBody, ContentType.APPLICATION_FORM_URLENCODED));
			HttpResponse response = client.execute(request);

			HttpEntity entity = response.getEntity();

			if (entity != null) {
				InputStream instream = entity.getContent();
				String result = Constant.convertStreamToString(instream);
				jsonResult = new JSONObject(result);
				String responseText = jsonResult.getString("response");
				jsonStatusAndMessage = new JSONObject(responseText);
				status = jsonStatusAndMessage.getString("status");
				// A status other than "Success" or "Failure" leaves msg at "", and the callback
				// still receives that status.
				if(jsonStatusAndMessage.getString("status").equals("Success"))
				{
					msg = jsonStatusAndMessage.getString("message");
					// "User Profile" holds another JSON string, so it is parsed a second time.
					String user = jsonStatusAndMessage.getString("User Profile");
					JSONObject jsonUser = new JSONObject(user); 
					
					// getString throws when a key is missing. The catch below then stops the
					// writes partway: earlier preferences stay written, status is already
					// "Success", alreadyRegistered stays "", and msg becomes the generic text.
					PreferenceConnector.writeString(context, "USER_ID", jsonUser.getString("id"));
					PreferenceConnector.writeString(context, "FIRSTNAME", jsonUser.getString("firstname"));
					PreferenceConnector.writeString(context, "LASTNAME", jsonUser.getString("lastname"));
					PreferenceConnector.writeString(context, "GENDER", jsonUser.getString("gender"));
					PreferenceConnector.writeString(context, "EMAILNOTIFY", jsonUser.getString("emailnotify"));
					PreferenceConnector.writeString(context, "ADDRESS1", jsonUser.getString("address1"));
					PreferenceConnector.writeString(context, "COUNTRY", jsonUser.getString("country"));
					PreferenceConnector.writeString(context, "ZIPCODE", jsonUser.getString("zipcode"));
					PreferenceConnector.writeString(context, "CITY", jsonUser.getString("city"));
					PreferenceConnector.writeString(context, "USER_STATUS", jsonUser.getString("status"));
					// A missing, "null" or empty points value is stored as "0". fetchPointsAndTickets may
					// overwrite it right after.
					if(jsonUser.getString("points")!=null && !jsonUser.getString("points").equals("null") && !jsonUser.getString("points").equals("")){
						PreferenceConnector.writeString(context, "POINTS", jsonUser.getString("points"));
					}else{
						PreferenceConnector.writeString(context, "POINTS", "0");
					}
					PreferenceConnector.writeString(context, "REFERRALCODE", jsonUser.getString("referralcode"));
					PreferenceConnector.writeString(context, "USER_EMAIL", jsonUser.getString("email"));
					// The same alreadyreg value is stored and kept in the field; "0" is what turns
					// tracking on in onPostExecute.
					PreferenceConnector.writeString(context, "FB_REGISTERED", jsonStatusAndMessage.getString("alreadyreg"));
					alreadyRegistered=jsonStatusAndMessage.getString("alreadyreg");
					// This runs before doInBackground returns, so the progress dialog stays up
					// across both requests.
					fetchPointsAndTickets();
				}
				else if(jsonStatusAndMessage.getString("status").equals("Failure"))
				{
					msg = jsonStatusAndMessage.getString("message");
					// On a rejected registration the Facebook session and its token are cleared,
					// so the next attempt needs a new Facebook login.
					Session session = Session.getActiveSession();
					if (!session.isClosed())
						session.closeAndClearTokenInformation();
				}

			} else {
				msg = "Some problem occured.";
			}

		} catch (JSONException e) {

			// Every caught exception gives the same generic message.
			msg = "Some problem occured.";
		} catch (UnsupportedEncodingException e) {

			msg = "Some problem occured.";
		} catch (ClientProtocolException e) {

			msg = "Some problem occured.";
		} catch (IOException e) {

			msg = "Some problem occured.";
		}

		return null;
	}

	/**********get the points and tickets of user from service*********/
	
	public void fetchPointsAndTickets() 
	{
		// The device id sent here comes from Constant.deviceId, not from the deviceId passed to
		// the constructor.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("deviceId", Constant.deviceId));
		nameValuePairs.add(new BasicNameValuePair("userId", PreferenceConnector.readString(
						context, "USER_ID", "")));
		baseUrl = baseUrl + "getPoints";
		// Any exception is swallowed silently, leaving POINTS as registration wrote it and TICKETS
		// unchanged.
		try {
			HttpPost request = new HttpPost(baseUrl);
			HttpClient client = new DefaultHttpClient();
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(request);

			HttpEntity entity = response.getEntity();

			if (entity != null) {
				InputStream instream = entity.getContent();
				String result = Constant.convertStreamToString(instream);
				jsonResult = new JSONObject(result);
				String responseText = jsonResult.getString("response");
				jsonStatusAndMessage = new JSONObject(responseText);

				if (jsonStatusAndMessage.getString("status").equals("Success")) {
					// A null, "null" or empty Result is stored as "0"; for example,
					// "Result":"null" gives POINTS "0".
					if(jsonStatusAndMessage.getString("Result")!=null && !jsonStatusAndMessage.getString("Result").equals("null") && !jsonStatusAndMessage.getString("Result").equals("")){
						PreferenceConnector.writeString( context, "POINTS",jsonStatusAndMessage.getString("Result"));
						}else{
							PreferenceConnector.writeString(
									context, "POINTS", "0");
						}
					// Unlike points, an empty Totaltickets is stored as "" rather than "0".
					if(jsonStatusAndMessage.getString("Totaltickets")!=null && !jsonStatusAndMessage.getString("Totaltickets").equals("null")){
						PreferenceConnector.writeString(
								context, "TICKETS",jsonStatusAndMessage.getString("Totaltickets"));
						}else{
							PreferenceConnector.writeString(
									context, "TICKETS","0");
					}
				}
			}

		} catch (Exception e) {
		}

	}
	
	// calls once above functions finish their task and set to server result's message and status.
	protected void onPostExecute(Void unused) {
		// Only a new registration is tracked: status "Success" with alreadyreg "0"; alreadyreg "1"
		// or a failed request skips it.
		if(status.equals("Success") && alreadyRegistered.equals("0"))
		{
			MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
			mobileAppTracker.setUserEmail(PreferenceConnector.readString(
					context, "USER_EMAIL", ""));
			mobileAppTracker.setUserName(PreferenceConnector.readString(
					context, "FIRSTNAME", "") +" "+
					PreferenceConnector.readString(
							context, "LASTNAME", ""));
			// Gender 1 is set only for "Male" or "male"; every other value, including "", gives 0.
			if(PreferenceConnector.readString(
					context, "GENDER", "").equals("Male")|| PreferenceConnector.readString(
							context, "GENDER", "").equals("male"))
			{
				mobileAppTracker.setGender(1);
			}else
			{
				mobileAppTracker.setGender(0);
			}
			mobileAppTracker.setUserId(PreferenceConnector.readString(
					context, "USER_ID", ""));
			// The values sent were read back from the preferences that doInBackground wrote
			// moments earlier.
			mobileAppTracker.measureAction("registration");
		}
		// The referral code is passed back as the caller supplied it, along with the message,
		// status and alreadyreg flag. A screen that has left its activity meanwhile is not called
		// back.
		if (screen.isAdded())
			screen.onResumeFBLoginStatus(msg , status , referralCode,alreadyRegistered);
		// The dialog is dismissed even when the screen is no longer added and was not called back.
		dialog.dismiss();
	}

}
