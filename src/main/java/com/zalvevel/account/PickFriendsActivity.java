/*
 * Lets the user pick Facebook friends in a FriendPickerFragment and sends them an app request
 * carrying the user's referral message. onCreate creates or recovers the fragment and wires its
 * error and Done listeners, and onStart restores the earlier selection from the application object
 * and loads the friend data. On Done, the selection is saved in the application, copied into
 * friendsIds as FriendInfo records and passed to inviteFriends, which joins the ids and opens the
 * "apprequests" dialog. The friendsIds list and the friendInfo field are shared by the Done
 * handler, inviteFriends and the dialog callback.
 */
package com.zalvevel.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.model.GraphUser;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;
import com.zalvevel.MyApplication;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;

import java.util.ArrayList;
import java.util.List;

public class PickFriendsActivity extends FragmentActivity {
	
	FriendPickerFragment friendPickerFragment;
	/**
	 * Ids of the friends for the pending request; one FriendInfo is added per selected GraphUser
	 * on each Done press.
	 */
	ArrayList<FriendInfo> friendsIds = new ArrayList<PickFriendsActivity.FriendInfo>();
	
	Facebook mFacebook;
	/**
	 * Scratch slot that the Done loop and the joining loop in inviteFriends both overwrite, so it
	 * only holds the last record touched.
	 */
	FriendInfo friendInfo;
		
	/**
	 * Writes the three keys that the fragment reads from the extras handed to its constructor in
	 * onCreate, so a caller should fill the launching Intent with this before starting the
	 * activity.
	 */
	public static void populateParameters(Intent intent, String userId,
			boolean multiSelect, boolean showTitleBar) {

		intent.putExtra(FriendPickerFragment.USER_ID_BUNDLE_KEY, userId);
		intent.putExtra(FriendPickerFragment.MULTI_SELECT_BUNDLE_KEY,
				multiSelect);
		intent.putExtra(PickerFragment.SHOW_TITLE_BAR_BUNDLE_KEY, showTitleBar);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pick_friends_activity);

		FragmentManager fm = getSupportFragmentManager();
		
		//Every time , clear the list to store the friends ids
		friendsIds.clear();
		
		// After a recreation the FragmentManager has already re-attached the fragment, so it is
		// looked up by container id instead of being added a second time.
		if (savedInstanceState == null) {
			// First time, set up our fragment.
			Bundle args = getIntent().getExtras();
			friendPickerFragment = new FriendPickerFragment(args);
			fm.beginTransaction()
					.add(R.id.friend_picker_fragment, friendPickerFragment)
					.commit();
		} else {
			// Subsequent time, our fragment will have been restored for us.
			friendPickerFragment = (FriendPickerFragment) fm
					.findFragmentById(R.id.friend_picker_fragment);
		}

		friendPickerFragment
				.setOnErrorListener(new PickerFragment.OnErrorListener() {
					@Override
					public void onError(PickerFragment<?> fragment,
							FacebookException error) {
						PickFriendsActivity.this.onError(error);
					}
				});

		friendPickerFragment
				.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {
					@Override
					public void onDoneButtonClicked(PickerFragment<?> fragment) {
						MyApplication application = (MyApplication) getApplication();
						
						// Saved in the application so that onStart can hand the same selection
						// back to the fragment on a later start.
						application.setSelectedUsers(friendPickerFragment
								.getSelection());
						
						// With an empty selection the toast is shown, but inviteFriends is still
						// called; it returns at once because the list is empty. The ids of an
						// earlier, failed or cancelled request are dropped first.
						friendsIds.clear();
						if(friendPickerFragment.getSelection().size() != 0){							
							for(int i = 0;i < friendPickerFragment.getSelection().size();i++){
								friendInfo = new FriendInfo();
								friendInfo.setId(friendPickerFragment.getSelection().get(i).getId());
								friendsIds.add(friendInfo);
							}
						}
						else{
							Toast.makeText(PickFriendsActivity.this, "Please select atleat one friend to send the invite.", Toast.LENGTH_SHORT).show();
						}
						// setResult follows whatever the selection size, so RESULT_OK is set even
						// after the empty-selection toast.
						inviteFriends(PickFriendsActivity.this,friendsIds);
						setResult(RESULT_OK,null); 
					}
				});
	}
	
	/**
	 * The exception message is formatted into the R.string.exception template and shown briefly.
	 */
	private void onError(Exception error) {
		String text = getString(R.string.exception, error.getMessage());
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Does nothing for a null or empty list; otherwise builds the "to" and "message" parameters
	 * and opens the request dialog.
	 */
	public void inviteFriends(Activity activity,final ArrayList<FriendInfo> friendsIds){
		
		if(friendsIds != null && friendsIds.size() != 0){
			
			Bundle params = new Bundle();
			String friendsIdsInFormat = "";
			
			for (int i = 0; i < friendsIds.size()-1; i++) {
				friendInfo = friendsIds.get(i);
				friendsIdsInFormat = friendsIdsInFormat+friendInfo.getId()+", ";
			}
			
			friendsIdsInFormat = friendsIdsInFormat+friendsIds.get(friendsIds.size()-1).getId();
			
			params.putString("to", friendsIdsInFormat);
			// The referral code comes from preferences under "REFERRALCODE", with an empty default
			// if none was stored.
			params.putString("message", "Download ZalveVel now and mention my referral code at the time of registration. My Referral Code is " + PreferenceConnector.readString(this,"REFERRALCODE", ""));
			
			// A new Facebook object is built for each invite and bound to the current active
			// Session.
			mFacebook = new Facebook(getResources().getString(R.string.fb_app_id));
			mFacebook.setSession(Session.getActiveSession());
			
			mFacebook.dialog(activity, "apprequests", params, new Facebook.DialogListener() {
				
				@Override
				public void onComplete(Bundle values) {	
					// The list is also cleared here after a completed request; on error or cancel
					// the next Done press clears it before adding the current selection.
					friendsIds.clear();
					Toast.makeText(PickFriendsActivity.this, "Invite sent.", Toast.LENGTH_SHORT).show();						
					// Only a completed request closes the screen; on error or cancel the picker
					// stays open so the user can press Done again.
					finish();
				}
	
				@Override
				public void onFacebookError(FacebookError e) {
					Toast.makeText(PickFriendsActivity.this, "Invite cancelled.", Toast.LENGTH_SHORT).show();						
				}
	
				@Override
				public void onError(DialogError e) {
					Toast.makeText(PickFriendsActivity.this, "Invite cancelled.", Toast.LENGTH_SHORT).show();						
				}
	
				@Override
				public void onCancel() {
					Toast.makeText(PickFriendsActivity.this, "Invite cancelled.", Toast.LENGTH_SHORT).show();						
				}
			});
		
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Any exception, including a failed cast of the application, is reported through onError
		// as a toast.
		try {
			MyApplication application = (MyApplication) getApplication();

			// Restore the state for the FriendPickerFragment
			List<GraphUser> selectedUsers = application.getSelectedUsers();

			// Only a non-empty saved selection is pushed back, so an empty one leaves the
			// fragment's own state unchanged.
			if (selectedUsers != null && !selectedUsers.isEmpty()) {
				friendPickerFragment.setSelection(selectedUsers);
			}

			// Load data, unless we have been here before, in which case we
			// can reuse what we had.
			friendPickerFragment.loadData(false);

		} catch (Exception ex) {
			onError(ex);
		}
	}
	
	/**
	 * Holds only a friend's id. It is an inner, non-static class, so each instance keeps a
	 * reference to the activity.
	 */
	class FriendInfo {
	
		String id;
	
		public String getId() {
			return id;
		}
	
		public void setId(String id) {
			this.id = id;
		}
	}
	
}
