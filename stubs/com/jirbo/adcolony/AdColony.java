// Stand-in for the AdColony video ads SDK. No ad network is here: no ad is available unless a test
// set one with setTestReward; showing a rewarded video then pays it once to the last V4VC listener
// given (posted on the main looper). The availability listener is never called.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class AdColony {

	private static AdColonyV4VCListener v4vcListener;
	private static String testName;
	private static int testAmount;

	private AdColony() {
	}

	/** Test hook: one rewarded video is available, paying this amount of this currency (0: none). */
	public static void setTestReward(String name, int amount) {
		testName = name;
		testAmount = amount;
	}

	public static void configure(Activity activity, String clientOptions, String appId, String zoneId) {
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		v4vcListener = listener;
	}

	/** Plays the rewarded video a test set, if any. */
	static void showV4VC() {
		final String name = testName;
		final int amount = testAmount;
		final AdColonyV4VCListener paid = v4vcListener;
		if (amount == 0 || paid == null)
			return;
		testAmount = 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				paid.onAdColonyV4VCReward(new AdColonyV4VCReward(true, name, amount));
			}
		});
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
	}

	public static void resume(Activity activity) {
	}

	public static void pause() {
	}
}
