// Stand-in for the Facebook Android SDK 3.x: the login session. No session is open until a
// LoginButton press or openActiveSession signs in the user a test set with setTestUser.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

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

	/** Reports the outcome of openActiveSession. */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/**
	 * Signs in the user set by setTestUser, as a LoginButton press does, and reports OPENED with the new
	 * active session, or CLOSED_LOGIN_FAILED when no user is set (posted on the main looper).
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
		final SessionState state = logIn() != null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
		final Session session = activeSession;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.call(session, state, null);
			}
		});
		return session;
	}

	/** The login here runs no activity, so no result belongs to it. */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * This only marks the session closed; the SDK also clears the cached token.
	 */
	public void closeAndClearTokenInformation() {
		closed = true;
	}
}
