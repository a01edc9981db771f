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
 * with parameter userID, old password, new Password
 **/
public final class ChangePasswordAsyncTask extends
        AsyncTask<Void, String, Void> {
    /**
     * msg and status start empty. status is set only when the reply parses, so on any error it
     * stays "" while msg holds the generic text.
     */
    private String msg = "";
    private String status = "";
    private String baseUrl = Constant.missionPatrol;
    private String userId = "";
    private String oldPassword = "";
    private String newPassword = "";
    private ChangePassword screen;
    private ProgressDialog dialog;
    JSONObject jsonResult;
    JSONObject jsonStatusAndMessage;

    //constructor to get the parameter
    ChangePasswordAsyncTask(ChangePassword screen, ProgressDialog dialog,
                            String userId, String oldPass, String newPass) {
        this.dialog = dialog;
        this.screen = screen;
        this.userId = userId;
        this.newPassword = newPass;
        this.oldPassword = oldPass;
    }

    // show progress dialog box
    protected void onPreExecute() {
        // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
        dialog.setMessage("Please wait, retrieving your request.");
        dialog.setCancelable(false);
        dialog.show();
    }

    // get server connection and also parse the JSON Object
    protected Void doInBackground(Void... unused) {

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("userId", userId));
        nameValuePairs.add(new BasicNameValuePair("oldPassword", oldPassword));
        nameValuePairs.add(new BasicNameValuePair("newPassword", newPassword));
        try {
            // The endpoint is the shared base URL plus "changePassword/", sent as a form-encoded
            // POST.
            HttpPost request = new HttpPost(baseUrl.concat("changePassword/"));
            HttpClient client = new DefaultHttpClient();
            request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                InputStream instream = entity.getContent();
                String result = Constant.convertStreamToString(instream);
                // The reply nests a JSON string under "response", which is parsed a second time to
                // read "status" and "message".
                jsonResult = new JSONObject(result);
                String responseText = jsonResult.getString("response");
                jsonStatusAndMessage = new JSONObject(responseText);
                status = jsonStatusAndMessage.getString("status");
                msg = jsonStatusAndMessage.getString("message");
            } else {
                msg = "Some problem occured.";
            }

        } catch (Exception e) {

            // Every failure, whether network, HTTP or JSON, collapses into one generic message.
            msg = "Some problem occured.";
        }

        return null;
    }

    // calls once above functions finish their task and set to server result's message and status.
    protected void onPostExecute(Void unused) {

        // This runs on the UI thread. The fragment decides what to show from status; with status
        // "" it shows the generic error text.
        screen.onResumeChangePassword(msg, status);
        dialog.dismiss();
    }

}
