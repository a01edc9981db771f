// Stand-in for the AdColony video ads SDK: a rewarded video ad for a zone. Showing it pays the
// reward a test set (see AdColony); its ad listener is never called.
package com.jirbo.adcolony;

public class AdColonyV4VCAd {

	public AdColonyV4VCAd(String zoneId) {
	}

	public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
		return this;
	}

	public void show() {
		AdColony.showV4VC();
	}
}
