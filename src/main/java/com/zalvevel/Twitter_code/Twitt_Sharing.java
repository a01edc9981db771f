package com.zalvevel.Twitter_code;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares a text on Twitter. Twitter's API cannot be reached here, so the text is handed to
 * Twitter's web share page, opened through an ACTION_VIEW intent.
 */
public class Twitt_Sharing {

	private static final String SHARE_PAGE = "https://twitter.com/intent/tweet?text=";

	private Activity activity;

	/**
	 * The consumer key and secret are not used.
	 */
	public Twitt_Sharing(Activity activity, String consumerKey, String consumerSecret) {
		this.activity = activity;
	}

	public void shareToTwitter(String message) {
		// Uri.encode escapes the text, so spaces, "&" and "#" stay inside the text parameter.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SHARE_PAGE + Uri.encode(message)));
		activity.startActivity(intent);
	}
}
