// Stand-in for the Flurry ads SDK. A fetch reports the ad space as received (posted on the main
// looper). A displayed ad (the app fetches full-screen ones only) is a screen of its own over the
// whole window, not a view in the given group, closed by its "Close" button; the listener hears it
// opened and closed.
package com.flurry.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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
				// Every fetch succeeds here, whereas the Flurry SDK may call
				// spaceDidFailToReceiveAd instead.
				listener.spaceDidReceiveAd(adSpace);
			}
		});
	}

	public static void displayAd(Context context, final String adSpace, ViewGroup viewGroup) {
		final FlurryAdListener listener = adListener;
		final Dialog ad = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		Button close = new Button(context);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
				listener.onAdClosed(adSpace);
			}
		});
		ad.setContentView(close, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ad.show();
		listener.onAdOpened(adSpace);
	}

	/** A full-screen ad put nothing in the group and closes by its own button: nothing to remove. */
	public static void removeAd(Context context, String adSpace, ViewGroup viewGroup) {
	}
}
