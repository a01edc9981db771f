// Stand-in for the Aarki ads SDK. No ad server is here: once the app is registered, a fetch or
// show finishes OK, and a show pays the reward a test set with setTestReward (once; none by
// default). Answers are posted on the main looper.
package com.aarki;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Aarki {

	private static boolean registered;
	private static RewardListener rewardListener;
	private static int testReward;

	public enum Status {
		OK,
		NotAvailable,
		AppNotRegistered
	}

	public interface AarkiListener {
		void onFinished(Status status);
	}

	public interface RewardListener {
		void onFinished(String placementId, int reward);
	}

	private Aarki() {
	}

	/** Test hook: the reward the next shown ad pays (0: none). */
	public static void setTestReward(int reward) {
		testReward = reward;
	}

	public static void registerApp(Activity activity, String appKey) {
		registered = true;
	}

	public static void setRewardListener(RewardListener listener) {
		rewardListener = listener;
	}

	public static void fetchInterstitialAd(String placementId, final AarkiListener listener) {
		final Status status = registered ? Status.OK : Status.AppNotRegistered;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onFinished(status);
			}
		});
	}

	public static void showAds(Activity activity, final String placementId, final AarkiListener listener) {
		final Status status = registered ? Status.OK : Status.AppNotRegistered;
		final int reward = registered ? testReward : 0;
		final RewardListener paid = rewardListener;
		if (reward != 0)
			testReward = 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onFinished(status);
				if (reward != 0 && paid != null)
					paid.onFinished(placementId, reward);
			}
		});
	}
}
