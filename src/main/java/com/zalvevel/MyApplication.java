package com.zalvevel;

import android.app.Application;

import com.facebook.model.GraphUser;

import java.util.List;

/**
 * The application: keeps the Facebook friends last picked in PickFriendsActivity.
 */
public class MyApplication extends Application {

	/**
	 * Null until setSelectedUsers is called; the list reference is kept, not copied.
	 */
	private List<GraphUser> selectedUsers;

	public List<GraphUser> getSelectedUsers() {
		return selectedUsers;
	}

	public void setSelectedUsers(List<GraphUser> selectedUsers) {
		this.selectedUsers = selectedUsers;
	}
}
