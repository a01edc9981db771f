// Stand-in for the Facebook Android SDK (old com.facebook.android API): error from a dialog.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
