// Stand-in for the Facebook Android SDK 3.x: the state a session reports to its StatusCallback (only the two
// states Session.openActiveSession reports here).
package com.facebook;

public enum SessionState {
	OPENED, CLOSED_LOGIN_FAILED
}
