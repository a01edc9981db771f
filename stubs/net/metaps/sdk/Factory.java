// Stand-in for the Metaps offer-wall SDK. No offer server is here: the offer wall opens nothing,
// no offer finishes, and so the Receiver is never called.
package net.metaps.sdk;

import android.app.Activity;

public final class Factory {

	private Factory() {
	}

	public static void initialize(Activity activity, Receiver receiver, String appKey, String secretKey,
			String factoryId, int sandboxMode) {
	}

	public static void launchOfferWall(Activity activity, String endUserId, String scenario) {
	}

	public static void runInstallReport() {
	}
}
