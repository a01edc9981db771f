// Stand-in for the Flurry analytics SDK: sessions are accepted and not reported anywhere.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}
}
