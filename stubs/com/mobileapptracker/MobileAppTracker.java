// Stand-in for the MobileAppTracker attribution SDK. No tracking server is here, so every call is
// accepted and dropped.
package com.mobileapptracker;

public class MobileAppTracker {

	private static final MobileAppTracker instance = new MobileAppTracker();

	private MobileAppTracker() {
	}

	public static MobileAppTracker getInstance() {
		return instance;
	}

	public void setUserEmail(String userEmail) {
	}

	public void setUserName(String userName) {
	}

	public void setGender(int gender) {
	}

	public void setUserId(String userId) {
	}

	public void measureAction(String eventName) {
	}
}
