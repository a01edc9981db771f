// Stand-in for the Facebook Android SDK (old com.facebook.android API): the request dialog. With
// an open session the dialog completes with the parameters it was given; without one it fails.
// The answer is posted on the main looper.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;

public class Facebook {

	private Session session;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/**
	 * The appId is ignored here; the SDK's constructor throws on a null one.
	 */
	public Facebook(String appId) {
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public void dialog(Activity activity, String action, final Bundle parameters,
			final DialogListener listener) {
		final boolean open = session != null && !session.isClosed();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (open)
					listener.onComplete(new Bundle(parameters));
				else
					listener.onFacebookError(new FacebookError("Session is not open"));
			}
		});
	}
}
