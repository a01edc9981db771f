/*
 * Buys a gift card through the Gyft reseller API in the background, records it on the app's own
 * server, and reports the outcome to a RewardsFragment. doInBackground first signs and sends an
 * account request. Only when the parsed balance is above zero does it sign and post a card
 * purchase, and a non-empty card url from that purchase triggers a form post to the shopcardentry
 * endpoint. Results travel back only through the msg, status and points fields, which
 * onPostExecute hands to the fragment before dismissing the progress dialog that onPreExecute
 * showed. Exceptions thrown during the requests are caught and logged inside doInBackground, so
 * the fragment is still called back with whatever fields were set.
 */
package com.zalvevel.redeem;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zalvevel.Constant;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class GyftPurchaseAsyncTask extends AsyncTask<Void, String, Void> {

	private RewardsFragment fragment;

	private String userID="";
	private String deviceID="";
	private String cardID = "";
	private String merchantID = "";
	private String merchantName = "";
	private String coverImage = "";
	private String purchaseAmount;
	private String userEmail = "";
	private String currencyCode = "";
	private String cardUrl = "";

	/**
	 * Outcome fields written in doInBackground and read in onPostExecute. They stay empty when
	 * nothing sets them: status is set only once the shop card entry response is parsed, so a
	 * failed purchase reports status as an empty string.
	 */
	String msg="";
	String status="";
	String points="";
	private ProgressDialog dialog;

	/**
	 * Reused for each of the three JSON responses in turn, so after the task it holds the last one
	 * parsed.
	 */
	JSONObject jsonResult;
	JSONObject jsonStatusAndMessage;
	/**
	 * Only stores its arguments; nothing is checked here, and every request is made later in
	 * doInBackground.
	 */
	GyftPurchaseAsyncTask(RewardsFragment fragment,ProgressDialog progressDialog,String cardID,String merchantID,String merchantName,String coverImage,String purchaseAmount,String userEmail,String currencyCode,String userID,String deviceID) {
		this.dialog=progressDialog;
		this.fragment = fragment;
		this.cardID = cardID;
		this.merchantID = merchantID;
		this.merchantName = merchantName;
		this.coverImage = coverImage;
		this.purchaseAmount = purchaseAmount;
		this.userEmail = userEmail;
		this.currencyCode = currencyCode;
		this.userID = userID;
		this.deviceID = deviceID;		
	}


	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground; the dialog is non-cancelable so it stays up
		// until onPostExecute dismisses it.
		this.dialog.setMessage("Please wait, retrieving your request.");
		this.dialog.setCancelable(false);
		this.dialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		String apiKey = "YOUR_GYFT_API_KEY";
		String apiSecret = "YOUR_GYFT_API_SECRET";
		 // Seconds since the epoch, e.g. 1234567 ms becomes "1234". The same value is hashed into
		 // the signature and sent in the x-sig-timestamp header of both reseller calls.
		 String timestamp = Long.toString((System.currentTimeMillis() / 1000));
		    // The signature input is key, secret and timestamp concatenated with no separators.
		    String stringToSign = apiKey + apiSecret + timestamp;
		    String baseUrl="";
		    baseUrl = Constant.missionPatrol;
    try {
        // SHA-256 of the UTF-8 bytes, hex-encoded below into the 64-character sig parameter.
        MessageDigest msgDigest = MessageDigest.getInstance("SHA-256");
        msgDigest.update(stringToSign.getBytes("UTF-8"));
        final byte[] digest_account = msgDigest.digest();       
        
         String accountURLString = "https://reseller.gyft.com/v1/reseller/account?api_key="+ apiKey+ "&sig="+ hexEncode(digest_account);
    
        try
			{
			URL accountURL = new URL(accountURLString);
			HttpURLConnection conn_account = (HttpURLConnection) accountURL.openConnection();
			conn_account.setRequestProperty("x-sig-timestamp", timestamp);
			// getInputStream performs the GET, and an error status makes it throw. The outer catch
			// then logs it and msg stays empty.
			BufferedReader br_account = new BufferedReader(new InputStreamReader((conn_account.getInputStream())));
			String output_account,jsonData_account="";
			// Lines are joined without their line breaks, which JSON parsing tolerates.
			while((output_account = br_account.readLine()) != null) {
				jsonData_account+=output_account;
			}
			conn_account.disconnect();
			jsonResult = new JSONObject(jsonData_account);
	
			// The balance string is parsed as a float and truncated toward zero, e.g. "12.75"
			// becomes 12 and "0.50" becomes 0, so any balance below one counts as not enough
			// funds.
			int ACC_ACC_BLANCE = (int) Float.parseFloat((jsonResult.getString("balance")));
			
			
			if(ACC_ACC_BLANCE>0)
			{
				try
				{
					// Hashes the same stringToSign with the same timestamp, so this signature
					// equals the one sent with the account request.
					MessageDigest md = MessageDigest.getInstance("SHA-256");
			        md.update(stringToSign.getBytes("UTF-8"));
			        byte[] check_balance_digest = md.digest();
			        final String signature = hexEncode(check_balance_digest);
			        String fullURLString = "https://reseller.gyft.com/v1/reseller/purchase/card?api_key="
			                + apiKey
			                + "&sig="
			                + signature;
					try
					{
						URL url_purchase_card = new URL(fullURLString);	
					
						HttpURLConnection conn_purchase_card = (HttpURLConnection) url_purchase_card.openConnection();
						// setDoOutput lets the form body be written, and the body is written
						// before getInputStream so the POST goes out with it.
						conn_purchase_card.setRequestMethod("POST");
						conn_purchase_card.setRequestProperty("x-sig-timestamp", timestamp);
						conn_purchase_card.setDoOutput(true);
					    conn_purchase_card.setDoInput(true );
					    
					    // The form sends the recipient email, the merchant id as
					    // reseller_reference, the card id, and return_direct_link set to "1".
					    List<NameValuePair> params_1 = new ArrayList<NameValuePair>();
						params_1.add(new BasicNameValuePair("to_email", userEmail));
						params_1.add(new BasicNameValuePair("reseller_reference", merchantID));
						params_1.add(new BasicNameValuePair("shop_card_id", cardID));
						params_1.add(new BasicNameValuePair("return_direct_link", "1"));
					    
						OutputStream os = conn_purchase_card.getOutputStream();
					    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					    // getQuery URL-encodes every pair into one form body.
					    writer.write(getQuery(params_1));
					    writer.flush();
					    writer.close();
					    os.close();
					    
						
					    BufferedReader br = new BufferedReader(new InputStreamReader((conn_purchase_card.getInputStream())));
		
						String output_buy_card, jsonData = "";
						while ((output_buy_card = br.readLine()) != null) {
							jsonData += output_buy_card;
						}
						conn_purchase_card.disconnect();
										
						jsonResult = new JSONObject(jsonData);
	
						// Throws if the response has no url member; the inner catch then logs it
						// and cardUrl stays empty.
						cardUrl = jsonResult.getString("url");
					
	
					}
	
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}	
							
			
				// With no card url from the reseller no card was bought, so no shop card entry is posted.
				if(cardUrl.equals(""))
				{
					msg = "Some problem occured.";
				}
				else
				try
				{
					// baseUrl is joined with "shopcardentry/" directly, with no separator added.
					HttpPost post_ShopCard = new HttpPost(baseUrl+"shopcardentry/");					
					HttpClient client = new DefaultHttpClient();
								    
			    	// Each value goes through encode, so a null field is posted as the text
			    	// "null", and openingbalance carries the purchase amount as given.
			    	String postBody = "userId="+encode(userID)+"" +
				        		"&deviceId="+encode(deviceID)+"" +
				        		"&url="+encode(cardUrl)+"" +				        		
				        		"&cardId="+encode(cardID)+"" +
				        		"&merchantId="+encode(merchantID)+"" +
				        		"&merchantName="+encode(merchantName)+"" +
				        		"&cardcurrency_code="+encode(currencyCode)+"" +
								"&coverImage="+encode(coverImage)+"" +
				        		"&openingbalance="+encode(purchaseAmount)+"";
				        	
			        post_ShopCard.setEntity(new StringEntity(postBody, ContentType.APPLICATION_FORM_URLENCODED));
			        HttpResponse responsePost = client.execute(post_ShopCard);
		    		HttpEntity entity = responsePost.getEntity();
				    		
		    		// A response with no entity is reported with the generic problem message.
		    		if(entity != null){			    		
				    	String result = Constant.convertStreamToString(entity.getContent());
				    			
			    		jsonResult = new JSONObject(result);
			    		// The response member is read as a string and parsed again as an object
			    		// holding status, message and points.
			    		String response = jsonResult.getString("response");
			    		jsonStatusAndMessage = new JSONObject(response);
			    			
			    		status = jsonStatusAndMessage.getString("status");
		    			
			    		// Only Success sets points. Any status other than Success or Failure
			    		// leaves msg empty, while status still carries the returned value.
			    		if(jsonStatusAndMessage.getString("status").equals("Success")){
			    			msg = jsonStatusAndMessage.getString("message");
			    			points = jsonStatusAndMessage.getString("points");  
			    		}else if(jsonStatusAndMessage.getString("status").equals("Failure")){
			    			msg = jsonStatusAndMessage.getString("message");  
			    		}	
		    		}else{
			    		msg = "Some problem occured.";
	
			    	}
				}
				catch (Exception e) 
				{
					// Any failure while posting or parsing the shop card entry reports the generic
					// message; status may already be set if the failure came after it was read.
					msg = "Some problem occured.";
					e.printStackTrace();
				}
			
			}
			else
			{
				// Reached when the truncated balance is zero or negative; no purchase is attempted
				// and status stays empty.
				msg = "Not enough funds.";
			}
			
			}
			 catch (Exception e) 
			 {
				e.printStackTrace();
			 }
						
	} 	
	catch (Exception e) 
	{
		e.printStackTrace();
	}
		
		// The task returns nothing itself; every result travels through the fields.
		return null;
	}
	

	
	/**
	 * Turns each byte into two lowercase hex digits. Masking with 0xFF maps negative bytes to
	 * 128-255, e.g. byte -1 gives "ff", and a single digit gets a leading zero, e.g. 10 gives
	 * "0a".
	 */
	private static String hexEncode(byte[] bytes) {
		int octet;
		int i = 0;
		int len = bytes.length;
		StringBuilder hexEncode = new StringBuilder();
		while (i < len) {
			octet = bytes[i];
			
			String hex = Integer.toHexString(octet & 0xFF);
			
			if (hex.length() == 1) {
				hexEncode.append('0');	
			}
			hexEncode.append(hex);
			i++;
		}
		return hexEncode.toString();
	}
	
	/** A form value, UTF-8 URL-encoded; null is sent as the text "null", as before encoding. */
	private static String encode(String value) throws UnsupportedEncodingException {
		return value == null ? "null" : URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * Joins pairs as name=value with & between them, e.g. (a, "x y") and (b, "1") give
	 * "a=x+y&b=1". An empty list gives an empty string, and a null value throws from URLEncoder.
	 */
	private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
	{	
		
		StringBuilder result = new StringBuilder();
	    boolean first = true;

	    for (NameValuePair pair : params)
	    {
	        if (first)
	            first = false;
	        else
	            result.append("&");

	        result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
	        result.append("=");
	        result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
	    }

	    return result.toString();
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread; the fragment is called before the dialog is dismissed.
		fragment.onResumeGyftPurchaseCard(msg, status, points);
		dialog.dismiss();

	}
}
