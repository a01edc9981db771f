// Stand-in for the SupersonicAds publisher SDK: what Brand Connect reports when it starts.
package com.supersonicads.sdk.android;

public class BrandConnectParameters {

	private final int availableAds;

	public BrandConnectParameters(int availableAds) {
		this.availableAds = availableAds;
	}

	public int getAvailableAds() {
		return availableAds;
	}
}
