/*
 * Starts one mission on the server and then opens its tracking link. One of five constructors ties
 * the task to the screen fragment that launched it. onPreExecute shows a blocking progress dialog.
 * doInBackground posts the device and mission ids to the initiateMission endpoint, unwraps the
 * nested JSON reply and, on "Success", fills in the tracking URL and posts to it. onPostExecute
 * then runs on the UI thread: it dismisses the dialog and, through the screen picked by className,
 * either opens the URL in a viewer or shows msg as a toast. The status, msg and urlToOpen fields
 * carry the result from the background thread to onPostExecute.
 */
package com.zalvevel.missions;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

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

public final class InitaiteMissionAsyncTask extends AsyncTask<Void, String, Void>
{
	private ProgressDialog dialog;
	private KitchenPatrols kitchenPatrols;
	private PhoneMissions phoneMissions;
	private SpecialOperations specialOperations;
	private SurveyMissions surveyMissions;
	private VideoMissions videoMissions;

	/**
	 * msg, status and urlToOpen start empty rather than null, so the equals calls in onPostExecute
	 * still work when the request fails before any of them is set.
	 */
	private String msg = "";
	private String status = "";
	private String urlToOpen = "";
	JSONObject jsonResult, jsonStatusAndMessage;
	private String id = "";
	private String deviceID = "";
	private String className = "";

	/**
	 * Starts at the shared base address; doInBackground appends "initiateMission" once, since an
	 * AsyncTask instance can only be executed once.
	 */
	private String baseUrl = Constant.missionPatrol;

	/**
	 * Only the screen field matching the constructor is set; the others stay null, so className
	 * must name that same screen or onPostExecute will dereference null.
	 */
	InitaiteMissionAsyncTask(KitchenPatrols screen, ProgressDialog dialog,
			String missionId, String deviceID, String className)
	{
		this.dialog = dialog;
		this.kitchenPatrols = screen;
		id = missionId;
		this.deviceID = deviceID;
		this.className = className;
	}

	InitaiteMissionAsyncTask(PhoneMissions screen, ProgressDialog dialog,
			String missionId, String deviceID, String className)
	{
		this.dialog = dialog;
		this.phoneMissions = screen;
		id = missionId;
		this.deviceID = deviceID;
		this.className = className;
	}

	InitaiteMissionAsyncTask(SpecialOperations screen, ProgressDialog dialog,
			String missionId, String deviceID, String className)
	{
		this.dialog = dialog;
		this.specialOperations = screen;
		id = missionId;
		this.deviceID = deviceID;
		this.className = className;
	}

	InitaiteMissionAsyncTask(SurveyMissions screen, ProgressDialog dialog,
			String missionId, String deviceID, String className)
	{
		this.dialog = dialog;
		this.surveyMissions = screen;
		id = missionId;
		this.deviceID = deviceID;
		this.className = className;
	}

	InitaiteMissionAsyncTask(VideoMissions screen, ProgressDialog dialog,
			String missionId, String deviceID, String className)
	{
		this.dialog = dialog;
		this.videoMissions = screen;
		id = missionId;
		this.deviceID = deviceID;
		this.className = className;
	}

	protected void onPreExecute()
	{
		dialog.setMessage("Please wait, retrieving your request.");
		// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected Void doInBackground(Void... params)
	{

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("deviceId", deviceID));
		nameValuePairs.add(new BasicNameValuePair("missionId", id));
		baseUrl += "initiateMission";
		try
		{
			HttpPost httppost = new HttpPost(baseUrl);
			HttpClient client = new DefaultHttpClient();
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			// With no body, status stays empty, so onPostExecute shows this message as a toast.
			if (resEntity != null)
			{
				InputStream inputStream = resEntity.getContent();
				String streamResponse = Constant.convertStreamToString(inputStream);
				// The reply is a JSON object whose "response" field is itself a JSON string
				// holding status, message and the tracking URL. A missing key throws and lands in
				// the catch below.
				jsonResult = new JSONObject(streamResponse);
				String responseText = jsonResult.getString("response");
				jsonStatusAndMessage = new JSONObject(responseText);
				status = jsonStatusAndMessage.getString("status");
				if (status.equals("Success"))
				{
					msg = jsonStatusAndMessage.getString("message");
					urlToOpen = jsonStatusAndMessage.getString("Mission Trackink Url");
					// replace swaps every occurrence, so "m={mac}&i={idfa}" becomes "m=" plus the
					// MAC address plus "&i=", with the idfa slot left empty.
					urlToOpen = urlToOpen.replace("{mac}", Constant.macAddress);
					urlToOpen = urlToOpen.replace("{android_id}", Constant.deviceId);
					urlToOpen = urlToOpen.replace("{idfa}", "");
					// The POST to the tracking URL runs here on the background thread, before
					// onPostExecute opens the same URL in a viewer.
					visitTrackingUrl(urlToOpen);
				}
				else if (status.equals("Failure"))
				{
					msg = jsonStatusAndMessage.getString("message");
				}
			}
			else
			{
				msg = "Some problem occured.";
			}
			client.getConnectionManager().shutdown();
		}
		catch (Exception e)
		{
			// This catches network and JSON errors alike. If status was already "Success" but the
			// URL key was missing, urlToOpen stays empty and onPostExecute toasts this message
			// instead of opening anything.
			msg = "Some problem occured.";
		}
		return null;
	}

	/**
	 * Sends an empty POST and discards the response body, closing the connection; a failure only
	 * overwrites msg and does not stop the URL being opened.
	 */
	public void visitTrackingUrl(String trackingUrl)
	{
		try
		{
			HttpPost httppost = new HttpPost(trackingUrl);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null)
			{
				resEntity.getContent();
			}
			client.getConnectionManager().shutdown();
		}
		catch (Exception e)
		{
			msg = "Some problem occured.";
		}
	}

	protected void onPostExecute(Void params)
	{
		dialog.dismiss();
		// All three checks must pass. contains("http") also accepts "https" addresses; anything
		// else falls through to the toast.
		if (status.equals("Success") && !urlToOpen.equals("") && urlToOpen.contains("http"))
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(urlToOpen));
			// Only the field set by the matching constructor is non-null. An unrecognised
			// className opens nothing.
			if (className.equals("SpecialOperations"))
				specialOperations.startActivity(i);
			else if (className.equals("KitchenPatrols"))
				kitchenPatrols.startActivity(i);
			else if (className.equals("VideoMissions"))
				videoMissions.startActivity(i);
			else if (className.equals("SurveyMissions"))
				surveyMissions.startActivity(i);
			else if (className.equals("PhoneMissions"))
				phoneMissions.startActivity(i);
		}
		else
		{
			// getActivity() supplies the toast context, so the fragment must still be attached
			// when the task finishes.
			if (className.equals("SpecialOperations"))
				Toast.makeText(specialOperations.getActivity(), msg, Toast.LENGTH_SHORT).show();
			else if (className.equals("KitchenPatrols"))
				Toast.makeText(kitchenPatrols.getActivity(), msg, Toast.LENGTH_SHORT).show();
			else if (className.equals("VideoMissions"))
				Toast.makeText(videoMissions.getActivity(), msg, Toast.LENGTH_SHORT).show();
			else if (className.equals("SurveyMissions"))
				Toast.makeText(surveyMissions.getActivity(), msg, Toast.LENGTH_SHORT).show();
			else if (className.equals("PhoneMissions"))
				Toast.makeText(phoneMissions.getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
