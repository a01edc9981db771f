/*
 * Loads a list of gift cards on a worker thread and hands it to RewardsFragment.onResumegetGyft,
 * together with the operation the task was run for. With operation "store", it signs a request to
 * the Gyft reseller shop_cards endpoint using a SHA-256 of key, secret and timestamp. It then
 * keeps the cards whose opening balance is at most 100. Otherwise it posts userId and deviceId to
 * the server's myshopcard/ endpoint and reads the cards from the reply's data array. Both paths
 * add GyftHandler objects to gyfthandlerList, which onPreExecute clears. Any failure leaves the
 * list holding whatever was added before it.
 */
package com.zalvevel.redeem;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zalvevel.Constant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GyftAsyncTask extends AsyncTask<Void, String, Void> {
	JSONObject jsonResult, jsonStatusAndMessage;
	/**
	 * Ends up as the last card built, or as this empty instance if none was; onPostExecute passes
	 * it to the fragment along with the list.
	 */
	GyftHandler gyftHandler = new GyftHandler();
	ArrayList<GyftHandler> gyfthandlerList = new ArrayList<GyftHandler>();
	private String userID = "", deviceID = "", operation = "";
	private ProgressDialog dialog;
	private RewardsFragment fragment;
	

	GyftAsyncTask(RewardsFragment fragment, ProgressDialog dialog, String operation, String userID, String deviceID) {
		this.dialog = dialog;
		this.fragment = fragment;
		this.operation = operation; 
		this.userID = userID;
		this.deviceID = deviceID;
	}
    @Override
   protected void onPreExecute() {
      dialog.setMessage("Please wait, retrieving your request.");
      dialog.setCancelable(false);
      dialog.show();
      // The list starts empty, so the fragment receives only cards from this request.
      gyfthandlerList.clear();
   }
   @Override
   protected Void doInBackground(Void... unused) {
	   if(operation.equals("store")){
		   String apiKey = "YOUR_GYFT_API_KEY";
	       String apiSecret = "YOUR_GYFT_API_SECRET";

	       // needed to sign the request
	       String timestamp = Long.toString((System.currentTimeMillis() / 1000L));

	       // concatenate needed elements to form string for the sha-256
	       // signature
	       String stringToSign = apiKey + apiSecret + timestamp;

	       MessageDigest md;
	       try {
	           // The digest is rendered by hexEncode as 64 lowercase hex characters for the sig
	           // query parameter.
	           md = MessageDigest.getInstance("SHA-256");
	           md.update(stringToSign.getBytes("UTF-8"));
	           byte[] digest = md.digest();
	           String signature = hexEncode(digest);

	           String fullURLString = "https://reseller.gyft.com/v1/reseller/shop_cards?api_key="
	                   + apiKey + "&sig=" + signature;
	           try {

	               URL url = new URL(fullURLString);
	               HttpURLConnection conn = (HttpURLConnection) url
	                       .openConnection();

	               // the x-sig-timestamp must send in the request header
	               // it needs to be the same timestamp that was used to create
	               // the sig
	               conn.setRequestProperty("x-sig-timestamp", timestamp);
	               // Reads the whole body line by line into one string; the line separators are
	               // dropped, which leaves the JSON intact.
	               BufferedReader br = new BufferedReader(new InputStreamReader(
	                       (conn.getInputStream())));

	               String output;
	               String jsonData = "";
	               while ((output = br.readLine()) != null) {
	                   jsonData += output;
	               }

	               conn.disconnect();

	               // The shop_cards reply is a top-level JSON array of card objects, unlike the
	               // myshopcard reply, which wraps its cards in response.data.
	               JSONArray jsonArray = new JSONArray(jsonData);

	               for (int i = 0; i < jsonArray.length(); i++) {
	                     JSONObject cardObject = jsonArray.getJSONObject(i);
	                     // The balance is truncated to int before the test, so 100.99 passes as
	                     // 100 while 101 is dropped. A non-numeric balance throws, which ends the
	                     // loop and keeps the cards already added.
	                     if ((int) Float.parseFloat(cardObject.getString("opening_balance")) <= 100) {
			                   gyftHandler = new GyftHandler();
			                   gyftHandler.setid(cardObject.getString("id"));
			                   gyftHandler.setmerchant_icon_image_url_hd(cardObject.getString("merchant_icon_image_url_hd"));
			                   gyftHandler.setmerchant_id(cardObject.getString("merchant_id"));
			                   gyftHandler.setmerchant_name(cardObject.getString("merchant_name"));
			                   gyftHandler.setopening_balance(cardObject.getString("opening_balance"));
			                   gyftHandler.setcard_currency_code(cardObject.getString("card_currency_code"));
			                   gyftHandler.setcover_image_url_hd(cardObject.getString("cover_image_url_hd")); 
			                   gyfthandlerList.add(gyftHandler);
								
						}
	               }

	           }
	           catch (Exception e) {
	               // Connection, reading and JSON errors end the store path here, with the list
	               // holding any cards added so far.
	               e.printStackTrace();
	           }

	       } catch (Exception e) {
	           e.printStackTrace();
	       }
	   }else{	

		   String baseUrl = Constant.missionPatrol;
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("userId", userID));
			nameValuePairs.add(new BasicNameValuePair("deviceId", deviceID));
			try {
				// Form-encoded post. The reply's response member is a JSON string, and its data
				// member is a further JSON string that holds the card array.
				HttpPost post = new HttpPost(baseUrl.concat("myshopcard/"));
				HttpClient client = new DefaultHttpClient();
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse httpresponse = client.execute(post);
				HttpEntity entity = httpresponse.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					String result = Constant.convertStreamToString(instream);
					jsonResult = new JSONObject(result);
					String response = jsonResult.getString("response");
					jsonStatusAndMessage = new JSONObject(response);
					if (jsonStatusAndMessage.getString("status").equals(
							"Success")) {
						jsonStatusAndMessage.getString("message");
						
						JSONArray jsonarray = new JSONArray(
								jsonStatusAndMessage.getString("data"));

						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject cardObject = jsonarray.getJSONObject(i);
							gyftHandler = new GyftHandler();
							gyftHandler.setid(cardObject.getString("id"));
							// This path sets no merchant icon. It does record the card's url as
							// redirect_image_url, which the store path leaves empty.
							gyftHandler.setmerchant_icon_image_url_hd("");
							 gyftHandler.setmerchant_id(cardObject.getString("merchantId"));
	                        gyftHandler.setmerchant_name(cardObject.getString("merchant_name"));
	                        gyftHandler.setopening_balance(cardObject.getString("opening_balance"));
	                        gyftHandler.setcard_currency_code(cardObject.getString("card_currency_code"));
	                       
	                         gyftHandler.setcover_image_url_hd(cardObject.getString("cover_image_url_hd"));
	                         gyftHandler.setredirect_image_url(cardObject.getString("url"));
	                         gyfthandlerList.add(gyftHandler);

						}

					} else if (jsonStatusAndMessage.getString("status")
							.equals("Failure")) {
						jsonStatusAndMessage.getString("message");
					}
				}
			} catch (JSONException e) {
			} catch (UnsupportedEncodingException e) {
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}			 
	   }
		   return null;
	   }
     
      /**
       * Writes each byte as two lowercase hex digits, high nibble first. Masking before the shift
       * keeps negative bytes in range: (byte)0xa5 gives 'a' then '5'.
       */
      private static String hexEncode(byte[] bytes) {
          
          StringBuilder result = new StringBuilder();
          char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
                  'b', 'c', 'd', 'e', 'f' };
          for (int i = 0; i < bytes.length; ++i) {
              byte b = bytes[i];
              result.append(digits[(b & 0xf0) >> 4]);
              result.append(digits[b & 0x0f]);
          }
          return result.toString();

      }
  
   @Override
   protected void onPostExecute(Void unused) {
       // Runs on the UI thread. The list is passed even when it is empty, for example after a
       // failed request, along with the last handler and the operation this task was created with.
       fragment.onResumegetGyft(gyfthandlerList, gyftHandler, operation);
       dialog.dismiss();
   }
}
