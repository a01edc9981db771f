// Stand-in for the SupersonicAds publisher SDK. No campaign server is here: Brand Connect starts
// with no available ads (reported on the main looper) and the offer wall shows nothing.
package com.supersonicads.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonicads.sdk.android.listeners.OnBrandConnectStateChangedListener;

import java.util.Map;

public class SupersonicAdsPublisherAgent {

	private static SupersonicAdsPublisherAgent instance;

	private SupersonicAdsPublisherAgent() {
	}

	public static synchronized SupersonicAdsPublisherAgent getInstance(Activity activity) {
		if (instance == null)
			instance = new SupersonicAdsPublisherAgent();
		return instance;
	}

	public void initializeBrandConnect(Activity activity, String applicationKey, String applicationUserId,
			final OnBrandConnectStateChangedListener listener, Map<String, String> extraParameters) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitSuccess(new BrandConnectParameters(0));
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
