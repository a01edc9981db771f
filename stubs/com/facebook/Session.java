// Stand-in for the Facebook Android SDK 3.x: the login session. No session is open until a
// LoginButton press signs in the user a test set with setTestUser.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.model.GraphUser;

public class Session {

	private static Session activeSession;
	private static GraphUser testUser;

	private final GraphUser user;
	private boolean closed;

	private Session(GraphUser user) {
		this.user = user;
	}

	/** The session opened by the last login, or null when nobody has logged in. */
	public static Session getActiveSession() {
		return activeSession;
	}

	/** Nothing is kept across a restore here. */
	public static void saveSession(Session session, Bundle bundle) {
	}

	/**
	 * Test hook: the account the next LoginButton press signs in (null: the login is cancelled).
	 * Drops any active session.
	 */
	public static void setTestUser(GraphUser user) {
		testUser = user;
		activeSession = null;
	}

	/** Opens the active session for the user set by setTestUser; returns that user, or null. */
	public static GraphUser logIn() {
		if (testUser == null)
			return null;
		activeSession = new Session(testUser);
		return testUser;
	}

	/** The login here runs no activity, so no result belongs to it. */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public boolean isClosed() {
		return closed;
	}

	public void closeAndClearTokenInformation() {
		closed = true;
	}
}
