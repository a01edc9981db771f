package com.zalvevel.account;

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

/**
 * this class is async task for http post and get respond by calling the url
 * with parameter email
 **/

public final class ForgotPasswordAsyncTask extends
		AsyncTask<Void, String, Void> {

	/**
	 * status stays "" unless the reply parses. The login screen receives msg and status together.
	 */
	private String msg = "";
	private String status = "";
	private String baseUrl = Constant.missionPatrol;
	private String userId = "";
	private String email = "";

	private LoginScreen screen;
	private ProgressDialog dialog;

	JSONObject jsonResult;
	JSONObject jsonStatusAndMessage;

	//constructor for get values of these parameter
	ForgotPasswordAsyncTask(LoginScreen screen, ProgressDialog dialog,
			String email) {
		this.dialog = dialog;
		this.screen = screen;
		this.email = email;
	}

	// it shows progress dialog box to user untill it to get results from server 
	protected void onPreExecute() {
		// The dialog cannot be cancelled by the user and stays until onPostExecute.
		dialog.setMessage("Please wait, retrieving your request.");
		dialog.setCancelable(false);
		dialog.show();
	}
    //it send request to server ,and get results from the the server for forget password.
	protected Void doInBackground(Void... unused) {

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Only the email is sent, untrimmed and form-encoded, to the base URL plus
		// "forgetPassword/".
		nameValuePairs.add(new BasicNameValuePair("email", email));
		try {
			HttpPost request = new HttpPost(
					baseUrl.concat("forgetPassword/"));
			HttpClient client = new DefaultHttpClient();
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(request);
			
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				InputStream instream = entity.getContent();
				String result = Constant.convertStreamToString(instream);
				jsonResult = new JSONObject(result);
				String responseText = jsonResult.getString("response");
				// The "response" value is itself a JSON string, so it is parsed again to reach
				// "status" and "message".
				jsonStatusAndMessage = new JSONObject(responseText);
				status = jsonStatusAndMessage.getString("status");
				msg = jsonStatusAndMessage.getString("message");
			} else {
				msg = "Some problem occured.";
			}

		} catch (Exception e) {

			// Any network or JSON error becomes one generic message, with status left empty.
			msg = "Some problem occured.";
		}

		return null;
	}

	// calls once above functions finish their task and set to server result's message and status.
	protected void onPostExecute(Void unused) {

		// The result is handed back first and the dialog dismissed after, both on the UI thread.
		screen.onResumeForgetPassword(msg, status);
		dialog.dismiss();
	}

}
