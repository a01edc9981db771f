/*
 * Registers a user with the server off the UI thread and hands the result to the registration
 * screen. onPreExecute shows a progress dialog that cannot be cancelled. doInBackground posts the
 * form, parses a nested JSON reply and, on "Success", copies the returned profile into
 * preferences, then calls fetchPointsAndTickets. That call reads the stored user id back, posts it
 * to the points endpoint, saves POINTS and TICKETS and reports the registration to the tracker.
 * status and msg are filled on the worker thread and read by onPostExecute, which passes them to
 * the screen and closes the dialog.
 */
package com.zalvevel.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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

public final class RegisterScreenAsyncTask extends AsyncTask<Void, String, Void> {
	private static final String TAG = "RegisterScreenAsyncTask";

	private RegisterScreen screen;
	private ProgressDialog dialog;
	// The caller's activity, taken on the UI thread: the preference writes on the worker thread
	// still have it when the screen has left that activity meanwhile (e.g. the device turned).
	private Context context;
	/**
	 * Both start empty and stay empty when the reply has no entity. A caught exception replaces
	 * msg but keeps any status already read, so a "Success" status followed by a missing profile
	 * field reaches the screen as "Success" with the generic error message.
	 */
	private String status = "", msg = "";
	/**
	 * fetchPointsAndTickets appends "getPoints" to baseUrl, so a second call within the same task would
	 * post to a doubly suffixed address.
	 */
	private String baseUrl = Constant.missionPatrol, userId = "",
			email = "", password = "", address1 = "", address2 = "", city = "",
			country = "", pinZip = "",
			deviceType = "", deviceToken = "", deviceId = "", fName = "",
			lName = "",
			emailNotify = "",
			gender = "",
			referralCode = "";
	/**
	 * jsonResult holds the outer reply and jsonStatusAndMessage the object parsed from its
	 * "response" string; fetchPointsAndTickets overwrites both with its own reply.
	 */
	JSONObject jsonResult, jsonStatusAndMessage;

	/**
	 * A missing device token or id is only logged; the request is still sent, and formValue turns
	 * a null into the text "null".
	 */
	RegisterScreenAsyncTask(RegisterScreen screen, ProgressDialog dialog,
			String fName, String lName, String gender, String referralCode,
			String emailNotify, String email,
			String password, String address1, String address2, String city,
			String country, String pinZip,
			String deviceType, String deviceToken, String deviceID) {
		this.dialog = dialog;
		this.screen = screen;
		this.context = screen.getActivity();
		this.email = email;
		this.fName = fName;
		this.lName = lName;
		this.emailNotify = emailNotify;
		this.gender = gender;
		this.password = password;
		this.address1 = address1;
		this.address2 = address2;
		this.city = city;
		this.country = country;
		this.pinZip = pinZip;
		this.deviceType = deviceType;
		this.deviceToken = deviceToken;
		this.deviceId = deviceID;
		this.referralCode = referralCode;

		if (deviceToken == null || deviceToken.trim().isEmpty()) {
			Log.d(TAG, "Device Token was not found.");
		}

		if (deviceID == null || deviceID.trim().isEmpty()) {
			Log.d(TAG, "Device Id was not found.");
		}
	}

	@Override
	protected void onPreExecute() {
		dialog.setMessage("Please wait, retrieving your request.");
		// Not cancellable, so the back key cannot close the dialog while the request runs; only
		// onPostExecute dismisses it.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			HttpPost httppost = new HttpPost(baseUrl.concat("registration/"));
			HttpClient httpclient = new DefaultHttpClient();

			// Each value goes through formValue, so a password such as "a&b=c" is sent as
			// "a%26b%3Dc" and cannot split into extra fields; a space becomes "+".
			String httpParams = "email=" + formValue(email) + "&password=" + formValue(password)
					+ "&address1=" + formValue(address1) + "&address2=" + formValue(address2)
					+ "&city=" + formValue(city) + "&country=" + formValue(country) + "&zipcode="
					+ formValue(pinZip) + "&deviceType=" + formValue(deviceType) + "&deviceToken="
					+ formValue(deviceToken) + "&deviceId=" + formValue(deviceId) + "&referral_code="
					+ formValue(referralCode) + "&firstname=" + formValue(fName) + "&lastname="
					+ formValue(lName) + "&emailnotify=" + formValue(emailNotify) + "&gender="
					+ formValue(gender);

			// Sent with the form content type, so the server reads the fields as form parameters.
			httppost.setEntity(new StringEntity(httpParams, ContentType.APPLICATION_FORM_URLENCODED));
			HttpResponse httpresponse = httpclient.execute(httppost);
			HttpEntity responseEntity = httpresponse.getEntity();
			if (responseEntity != null) {
				InputStream inputStream = responseEntity.getContent();
				String responseResult = Constant.convertStreamToString(inputStream);
				// The body is an object whose "response" member is itself a JSON string, parsed a
				// second time below. A missing "response" or "status" throws JSONException, which
				// the catch turns into the generic message.
				jsonResult = new JSONObject(responseResult);
				String json = jsonResult.getString("response");
				// Prints the whole inner reply, profile included, only when the debug flag is on.
				if (Constant.debug)
					System.out
							.println("SampleApp - Register - response - "
									+ json);
				jsonStatusAndMessage = new JSONObject(json);
				status = jsonStatusAndMessage.getString("status");

				// Only "Success" stores the profile. "Failure" carries the server's message, and
				// any other status a generic one.
				if (status != null && status.equals("Success")) {
					msg = jsonStatusAndMessage.getString("message");
					String user_profile = jsonStatusAndMessage
							.getString("User Profile");
					JSONObject userProfileObj = new JSONObject(user_profile);
					PreferenceConnector.writeString(context,
							"USER_ID",
							userProfileObj.getString("id"));

					PreferenceConnector.writeString(context,
							"FIRSTNAME",
							userProfileObj.getString("firstname"));

					PreferenceConnector.writeString(context,
							"LASTNAME",
							userProfileObj.getString("lastname"));

					PreferenceConnector.writeString(context,
							"GENDER",
							userProfileObj.getString("gender"));

					PreferenceConnector.writeString(context,
							"EMAILNOTIFY",
							userProfileObj.getString("emailnotify"));

					PreferenceConnector.writeString(context,
							"ADDRESS1",
							userProfileObj.getString("address1"));

					PreferenceConnector.writeString(context,
							"COUNTRY",
							userProfileObj.getString("country"));

					PreferenceConnector.writeString(context,
							"ZIPCODE",
							userProfileObj.getString("zipcode"));

					PreferenceConnector.writeString(context,
							"CITY",
							userProfileObj.getString("city"));

					PreferenceConnector.writeString(context,
							"USER_STATUS",
							userProfileObj.getString("status"));

					// A JSON null is read by getString as the text "null"; it and an empty value
					// are both stored as "0", e.g. points null gives POINTS "0".
					if (userProfileObj.getString("points") != null
							&& !userProfileObj.getString("points").equals(
									"null")
							&& !userProfileObj.getString("points").equals("")) {
						PreferenceConnector.writeString(
								context, "POINTS",
								userProfileObj.getString("points"));
					} else {
						PreferenceConnector.writeString(
								context,
								"POINTS", "0");
					}

					PreferenceConnector.writeString(context,
							"REFERRALCODE",
							userProfileObj.getString("referralcode"));

					PreferenceConnector.writeString(context,
							"USER_EMAIL",
							userProfileObj.getString("email"));

					// This call needs USER_ID and USER_EMAIL, which are written above, so it must
					// stay after those writes. Its POINTS replace the profile's value.
					fetchPointsAndTickets();
				} else if (status != null && status.equals("Failure")) {
					msg = jsonStatusAndMessage.getString("message");
				} else {
					// An unknown status reaches the screen with this message.
					msg = "A problem occured";
				}
			}
		} catch (JSONException | UnsupportedEncodingException
				| ClientProtocolException e) {
			msg = "Some problem occured.";
		} catch (IOException e) {
			msg = "Some problem occured.";
		}

		return null;
	}

	/**
	 * String.valueOf maps null to "null" before encoding. UTF-8 is a charset every Java platform
	 * must support, so the declared exception is not raised for that name.
	 */
	private static String formValue(String value)
			throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * Uses Constant.deviceId rather than the deviceId field, and reads USER_ID back from
	 * preferences. Its failures are only logged and change neither msg nor status, so the
	 * registration still reports its own outcome.
	 */
	public void fetchPointsAndTickets() {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("deviceId", Constant.deviceId));
		nameValuePairs.add(new BasicNameValuePair("userId",
				PreferenceConnector
				.readString(context,
						"USER_ID", "")));

		baseUrl = baseUrl + "getPoints";
		try {
			HttpPost httppost = new HttpPost(baseUrl);
			HttpClient httpclient = new DefaultHttpClient();

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpresponse = httpclient.execute(httppost);
			HttpEntity responseEntity = httpresponse.getEntity();
			if (responseEntity != null) {
				InputStream inputStream = responseEntity.getContent();
				String responseResult = Constant.convertStreamToString(inputStream);
				jsonResult = new JSONObject(responseResult);
				String json = jsonResult.getString("response");
				jsonStatusAndMessage = new JSONObject(json);
				// Only a "Success" reply updates POINTS and TICKETS and notifies the tracker; any
				// other reply leaves the POINTS value taken from the profile.
				if (jsonStatusAndMessage.getString("status").equals("Success")) {
					// As with the profile, the text "null" stands for a JSON null and is stored as
					// "0".
					if (jsonStatusAndMessage.getString("Result") != null
							&& !jsonStatusAndMessage.getString("Result")
							.equals("null")) {
						PreferenceConnector.writeString(context,
								"POINTS",
								jsonStatusAndMessage.getString("Result"));
					} else {
						PreferenceConnector.writeString(context,
								"POINTS", "0");
					}

					if (jsonStatusAndMessage.getString("Totaltickets") != null
							&& !jsonStatusAndMessage.getString("Totaltickets")
							.equals("null")) {
						PreferenceConnector.writeString(context,
								"TICKETS",
								jsonStatusAndMessage
								.getString("Totaltickets"));
					} else {
						PreferenceConnector.writeString(context,
								"TICKETS", "0");
					}

					// The tracker's user details are read back from the preferences written in
					// doInBackground, so they match what was stored there.
					MobileAppTracker matObj = MobileAppTracker.getInstance();

					matObj.setUserEmail(PreferenceConnector.readString(
							context,
							"USER_EMAIL", ""));

					matObj.setUserName(PreferenceConnector.readString(
							context,
							"FIRSTNAME", "")
							+ " "
							+ PreferenceConnector.readString(
									context,
									"LASTNAME", ""));

					// Only "Male" or "male" maps to 1; any other value, such as "MALE" or an empty
					// gender, maps to 0.
					if (PreferenceConnector.readString(context,
							"GENDER",		"").equals("Male")
							|| PreferenceConnector.readString(
									context,
									"GENDER", "").equals("male")) {
						matObj.setGender(1);
					} else {
						matObj.setGender(0);
					}

					matObj.setUserId(PreferenceConnector.readString(
							context,
							"USER_ID", ""));

					// The registration event is recorded only after a successful points reply.
					matObj.measureAction("registration");
				}
			}
		} catch (JSONException | UnsupportedEncodingException
				| ClientProtocolException e) {
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		// The screen receives the result before the dialog closes. An empty status here means the
		// request failed or the response could not be read. A screen that has left its activity
		// meanwhile is not called back.
		if (screen.isAdded())
			screen.onResumeRegisterStatus(msg, status);
		dialog.dismiss();
	}
}
