// Stand-in for the Facebook Android SDK 3.x: the friend picker. No friend list is served here;
// the selection is what setSelection was given.
package com.facebook.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class FriendPickerFragment extends PickerFragment<GraphUser> {

	public static final String USER_ID_BUNDLE_KEY = "user_id";
	public static final String MULTI_SELECT_BUNDLE_KEY = "multi_select";

	private List<GraphUser> selection = new ArrayList<GraphUser>();

	/** Used when the fragment manager restores the fragment. */
	public FriendPickerFragment() {
	}

	public FriendPickerFragment(Bundle args) {
		setArguments(args);
	}

	public List<GraphUser> getSelection() {
		return new ArrayList<GraphUser>(selection);
	}

	public void setSelection(List<GraphUser> graphUsers) {
		selection = new ArrayList<GraphUser>(graphUsers);
	}

	/** Reports an error, posted on the main looper, when no session is open. */
	public void loadData(boolean forceReload) {
		Session session = Session.getActiveSession();
		// With a session open nothing loads here, whereas the SDK fetches the friend list.
		if (session != null && !session.isClosed())
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (onErrorListener != null)
					onErrorListener.onError(FriendPickerFragment.this,
							new FacebookException("Session is not open"));
			}
		});
	}
}
