// Stand-in for the SupersonicAds publisher SDK. No campaign server is here: Brand Connect starts
// with no available ads unless a test set one with setTestReward; showing that ad pays its credits
// once. Answers are posted on the main looper; the offer wall shows nothing.
package com.supersonicads.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonicads.sdk.android.listeners.OnBrandConnectStateChangedListener;

import java.util.Map;

public class SupersonicAdsPublisherAgent {

	private static SupersonicAdsPublisherAgent instance;
	private static String testCampaign;
	private static int testCredits;
	private OnBrandConnectStateChangedListener listener;

	private SupersonicAdsPublisherAgent() {
	}

	/** Test hook: one Brand Connect ad is available, paying these credits for this campaign (0: none). */
	public static void setTestReward(String campaign, int credits) {
		testCampaign = campaign;
		testCredits = credits;
	}

	public static synchronized SupersonicAdsPublisherAgent getInstance(Activity activity) {
		if (instance == null)
			instance = new SupersonicAdsPublisherAgent();
		return instance;
	}

	public void initializeBrandConnect(Activity activity, String applicationKey, String applicationUserId,
			final OnBrandConnectStateChangedListener listener, Map<String, String> extraParameters) {
		this.listener = listener;
		final int ads = testCredits != 0 ? 1 : 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitSuccess(new BrandConnectParameters(ads));
			}
		});
	}

	public void showBrandConnect(Activity activity) {
		final String campaign = testCampaign;
		final int credits = testCredits;
		final OnBrandConnectStateChangedListener paid = listener;
		if (credits == 0 || paid == null)
			return;
		testCredits = 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				paid.onAdFinished(campaign, credits);
			}
		});
	}

	public void showOfferWall(Activity activity, String applicationKey, String applicationUserId,
			Map<String, String> extraParameters) {
	}

	public void applictionResumed() {
	}

	public void applictionPaused() {
	}

	public void applictionStopped(Activity activity) {
	}

	public void release() {
	}
}
