// Stand-in for the SupersonicAds publisher SDK: holder of the pre-cache completion listener.
package com.supersonicads.sdk.android.precache;

public class DownloadManager {

	public interface OnPreCacheCompletion {

		void onPreCacheComplete();

		void onNumOfBannersToCacheComplete();

		void onNumOfBannersToInitSuccessComplete(int count);

		void onInitBCFail(String description);
	}
}
