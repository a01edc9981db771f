// Stand-in for the Facebook Android SDK 3.x: the login button. A press signs in the user set by
// Session.setTestUser and then reports that user, posted on the main looper.
package com.facebook.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.List;

public class LoginButton extends Button {

	private UserInfoChangedCallback userInfoChangedCallback;

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	public LoginButton(Context context) {
		super(context);
		init();
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Here a press always logs in; the SDK's button offers logout when a session is open.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final GraphUser user = Session.logIn();
				// No user set: the login is cancelled and nothing is reported.
				if (user == null)
					return;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (userInfoChangedCallback != null)
							userInfoChangedCallback.onUserInfoFetched(user);
					}
				});
			}
		});
	}

	/** Permissions are not checked here; the test's user carries whatever properties it has. */
	public void setReadPermissions(List<String> permissions) {
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		userInfoChangedCallback = callback;
	}
}
