// Stand-in for the Google Cloud Messaging client helper. No push server is here, so no
// registration id is ever issued.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	/** Empty: nothing has been registered. */
	public static String getRegistrationId(Context context) {
		return "";
	}

	public static void register(Context context, String senderId) {
	}
}
