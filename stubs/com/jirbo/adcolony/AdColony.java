// Stand-in for the AdColony video ads SDK. No ad network is here: no ad ever becomes available,
// so the listeners it is given are never called.
package com.jirbo.adcolony;

import android.app.Activity;

public final class AdColony {

	private AdColony() {
	}

	public static void configure(Activity activity, String clientOptions, String appId, String zoneId) {
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
	}

	public static void resume(Activity activity) {
	}

	public static void pause() {
	}
}
