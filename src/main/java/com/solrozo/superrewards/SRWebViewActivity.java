/*
 * Opens an offer wall in a full-screen WebView. Its URL is built from the intent extras "h", "uid"
 * and "cc", fixed query values, an API-level switch and optional extra info. A WebViewClient keeps
 * all navigation inside the WebView and supplies HTTP credentials only to the host of
 * SRParams.base_url. It also shows a progress dialog while pages load.
 */
package com.solrozo.superrewards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;

public class SRWebViewActivity extends Activity {

	private WebView browser;
	private Context mContext;
	private boolean firstPageStarted;
	private ProgressDialog loadingDialog;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		
		class MyWebView extends WebView
		{
		  public MyWebView(Context context)
		  {
		    super(context);
		  }
		
		  @Override
		  public void onDraw(Canvas canvas)
		  {
		    this.invalidate();
		    super.onDraw(canvas);
		  }
		}
		
		
		browser = new MyWebView(mContext);
		
		// Shown before any load starts, and dismissed by onPageFinished.
		loadingDialog = ProgressDialog.show(mContext, "", "Loading Offers ...");
		loadingDialog.setIndeterminate(true);

		firstPageStarted = false;
		browser.setWebViewClient(new WebViewClient() {
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url){
		        // Loading in the same view and returning true keeps every link inside this WebView
		        // instead of handing it to another app.
		        view.loadUrl(url);
		        return true;
		    }
			
			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				// The host comparison ignores case. Any other host gets the default handling.
				if (isOfferWallHost(host)) {
					handler.proceed(SRParams.authId, SRParams.authPwd);
				} else {
					super.onReceivedHttpAuthRequest(view, handler, host, realm);
				}
		    }

			@Override
			public void onPageFinished(WebView view, String url){
				// The check avoids dismissing a dialog that is already closed, for example when
				// several page finishes follow a single start.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap image){
				// The first page start is covered by the dialog made in onCreate; later starts
				// open a fresh dialog unless the last one is still showing.
				if (!firstPageStarted) {
					firstPageStarted = true;
				} else if (!loadingDialog.isShowing()) {
					loadingDialog = ProgressDialog.show(mContext, "", "Loading Offer ...");
				}
			}
		});
		
		
		setContentView(browser);

		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setSupportZoom(true);
		browser.getSettings().setBuiltInZoomControls(true);

		if (SRParams.DEBUG) {
			Log.i("SRWebViewActivity", "Extra: " + getIntent().getStringExtra("h"));
		}

		String urlParameters = "?h=" + getIntent().getStringExtra("h") + "&uid=" + getIntent().getStringExtra("uid") + "&cc=" + getIntent().getStringExtra("cc") + "&hdpay=1&tags=mobile%20-%20iphone&mobile_target=1&ip=0.0.0.0&sdkv="+SRParams.version_number;
		// Exactly one of two parameter sets is appended: anv=22 below API 11, otherwise xml=1&v=2.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			urlParameters = urlParameters + "&anv=22";
		}
		else {
			urlParameters = urlParameters + "&xml=1&v=2";
		}
		urlParameters += this.getSRExtraInfo();
		 
		String url = SRParams.base_url + ":" + SRParams.port + SRParams.rpcv2_path + urlParameters; 

		if (SRParams.DEBUG) {
			Log.d("SRWebViewActivity", url);
		}

		browser.loadUrl(url);
	}


	private static boolean isOfferWallHost(String host) {
		String baseHost = Uri.parse(SRParams.base_url).getHost();
		// Returns false, so no credentials are sent, when either host is null, including when
		// base_url has no parsable host.
		return baseHost != null && host != null && baseHost.equalsIgnoreCase(host);
	}


	public String getSRExtraInfo() { 
		String extraInfoParameter = "";
		String srExtraInfo = ResourceDelegator.srExtraInfo;
		// An empty value yields an empty string, so nothing is appended to the URL.
		if (srExtraInfo.length() > 0) {
			// Strip non-ASCII characters
			srExtraInfo = srExtraInfo.replaceAll("[^\\x00-\\x7F]", "");
			// An over-long value is dropped entirely, not truncated. For example, 130 ASCII
			// characters return "".
			if (srExtraInfo.length() > 128) {
				if (SRParams.DEBUG) {
					Log.d("SRWebViewActivity", "SRExtraInfo too long: " + srExtraInfo.length());
				}
			} else {
				// Encoding happens after the length check, so the encoded value can exceed 128
				// characters, for example when each "&" becomes "%26".
				srExtraInfo = URLEncoder.encode(srExtraInfo);
				extraInfoParameter = "&srextrainfo=" + srExtraInfo;
			}
		}
		return extraInfoParameter;
	}
}
