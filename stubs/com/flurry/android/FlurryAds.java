// Stand-in for the Flurry ads SDK. A fetch reports the ad space as received (posted on the main
// looper); a displayed ad is a plain view tagged with its ad space, added to the given group.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public final class FlurryAds {

	private static FlurryAdListener adListener;

	private FlurryAds() {
	}

	public static void setAdListener(FlurryAdListener listener) {
		adListener = listener;
	}

	public static void fetchAd(Context context, final String adSpace, ViewGroup viewGroup, FlurryAdSize size) {
		final FlurryAdListener listener = adListener;
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.spaceDidReceiveAd(adSpace);
			}
		});
	}

	public static void displayAd(Context context, String adSpace, ViewGroup viewGroup) {
		View ad = new View(context);
		ad.setTag(adSpace);
		viewGroup.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public static void removeAd(Context context, String adSpace, ViewGroup viewGroup) {
		View ad = viewGroup.findViewWithTag(adSpace);
		if (ad != null)
			viewGroup.removeView(ad);
	}
}
