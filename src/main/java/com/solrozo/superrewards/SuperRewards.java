package com.solrozo.superrewards;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

/**
 * Opens the SuperRewards offer wall.
 */
public class SuperRewards {

	private Resources resources;

	/** @param packageName the app's package; its resources come as {@code resources} */
	public SuperRewards(Resources resources, String packageName) {
		// packageName is not kept.
		this.resources = resources;
	}

	/** Shows the offer wall of the app (h) for the user (uid), in the country of the app's resources (cc). */
	public void showOffers(Activity activity, String appId, String userId) {
		Intent intent = new Intent(activity, SRWebViewActivity.class);
		intent.putExtra("h", appId);
		intent.putExtra("uid", userId);
		// This can be "" when the locale has no country.
		intent.putExtra("cc", resources.getConfiguration().locale.getCountry());
		activity.startActivity(intent);
	}
}
