/*
 * Opens the SuperRewards offer wall as soon as it is constructed, passing the app id and the
 * stored user id, so creating an instance is its whole use.
 */
package com.zalvevel.missions;

import android.app.Activity;

import com.zalvevel.PreferenceConnector;
import com.solrozo.superrewards.SuperRewards;

public class SuperRewardsIntegration  {
	Activity activity;
	SuperRewards superReward;
	  private String appId =null;
	  private String userId = null;
	public SuperRewardsIntegration(Activity activity,SuperRewards superReward){
		this.activity = activity;
		this.superReward = superReward;
		showOffers();
	}
	private void showOffers() {
		appId = "YOUR_SUPERREWARDS_APP_ID";
		// An empty user id is passed through when nobody is logged in.
		userId= PreferenceConnector.readString(activity, "USER_ID", "");
		superReward.showOffers(activity, appId,userId);
	}
}
