// Stand-in for the SupersonicAds publisher SDK: full-screen ad events.
package com.supersonicads.sdk.android.listeners;

public interface OnFullScreenAdListener {

	void onFullScreenAdReady();

	void onFullScreenAdNoReady();

	void onFullScreenAdFailed(String description);
}
