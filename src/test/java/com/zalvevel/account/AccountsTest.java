/*
 * Tests the Accounts screen of the Account tab. It checks the logged-out and logged-in layouts,
 * logout, the help popup and its sound, the support mail, and the referral invites. Tests that
 * need a user register one with signUp and store it with storeUser before openAccountTab, since
 * the screen reads them when it opens. Started activities are read from the activity's shadow. The
 * Facebook invite is followed into PickFriendsActivity and its FriendPickerFragment.
 */
package com.zalvevel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.FriendPickerFragment;
import com.zalvevel.AppTestRunner;
import com.zalvevel.BadgeView;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;
import com.zalvevel.TestSupport;

@RunWith(AppTestRunner.class)
public class AccountsTest extends AccountTabTestBase {

	/**
	 * A one-element array lets the create listener's lambda store the shadow, because a captured
	 * local variable must be effectively final.
	 */
	private final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private boolean visible(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void loggedOutShowsLogin() throws Exception {
		openAccountTab();
		waitForScreen(Accounts.class);
		assertTrue(visible(R.id.account_exchange_login));
		assertTrue(visible(R.id.account_text));
		assertFalse(visible(R.id.account_exchange_logout));
		assertFalse(visible(R.id.shippingcontent));
		assertFalse(visible(R.id.account_tickets_rel));
		// With no user stored, the points show as "0".
		assertEquals("0", text(R.id.account_points));

		click(R.id.account_exchange_login);
		waitForScreen(LoginScreen.class);
		// Back from the login screen must return the container to Accounts.
		activity.onBackPressed();
		waitForScreen(Accounts.class);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void loggedInShowsUserThenLogsOut() throws Exception {
		String id = signUp("ann@example.com", "secret1");
		// Credits 10 points, the same value storeUser writes to POINTS.
		post("missionPoints", "userId=" + id + "&points=10");
		// One ticket on the server, matched by TICKETS "1", which the badge must show.
		post("buyRaffletickets", "userId=" + id + "&noticket=1");
		storeUser(id);
		PreferenceConnector.writeString(app, "TICKETS", "1");
		openAccountTab();
		waitForScreen(Accounts.class);

		assertTrue(visible(R.id.account_exchange_logout));
		assertFalse(visible(R.id.account_exchange_login));
		assertTrue(visible(R.id.account_tickets_rel));
		assertEquals("Ann", text(R.id.shippingcontent_fname));
		assertEquals("Your Referral Code is: MP" + id, text(R.id.referral_static_text));
		assertEquals("10", text(R.id.account_points));
		// The BadgeView is the second child of the FrameLayout two levels above the tickets
		// button.
		FrameLayout badged = (FrameLayout) view(R.id.account_my_tickets).getParent().getParent();
		BadgeView badge = (BadgeView) badged.getChildAt(1);
		assertEquals("1", badge.getText().toString());
		// This test's NATIVE graphics mode makes picture draw real pixels, so a color can be read.
		Bitmap picture = TestSupport.picture(activity);
		int[] at = new int[2];
		badge.getLocationInWindow(at);
		// the badge's own red shows in the screen's picture, not the button under it
		assertEquals(Color.RED, picture.getPixel(at[0] + 3, at[1] + badge.getHeight() / 2));

		click(R.id.account_exchange_logout);
		// The default "x" tells a stored empty id apart from a missing key.
		assertEquals("", PreferenceConnector.readString(app, "USER_ID", "x"));
		assertTrue(visible(R.id.account_exchange_login));
		assertTrue(visible(R.id.account_text));
		assertFalse(visible(R.id.account_exchange_logout));
		assertFalse(visible(R.id.shippingcontent));
		assertFalse(visible(R.id.account_tickets_rel));
		assertEquals("0", text(R.id.account_points));
	}

	@Test
	public void helpPopupPlaysSoundUntilClosed() throws Exception {
		// Every data source gets a 5000 ms length and no preparation delay, so the player can
		// prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Keeps the shadow of the player the popup creates.
		ShadowMediaPlayer.setCreateListener((MediaPlayer mp, ShadowMediaPlayer shadow) -> player[0] = shadow);
		openAccountTab();
		waitForScreen(Accounts.class);

		click(R.id.help);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup instanceof PopUpViewForPromoInformation && popup.isShowing());
		// The sound is playing while the popup is open.
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());

		popup.findViewById(R.id.promoinfo_close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup.isShowing());
		// END means the player was released when the popup closed.
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
	}

	@Test
	public void supportMailAndInvites() throws Exception {
		String id = signUp("ann@example.com", "secret1");
		storeUser(id);
		openAccountTab();
		waitForScreen(Accounts.class);

		click(R.id.support);
		// getNextStartedActivity takes the intent off the queue, so each check sees the intent
		// from the click just before it.
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@helpdesk.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		invite(R.id.invite_email);
		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("My referral code is: MP" + id));

		invite(R.id.invite_sms);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").contains("MP" + id));

		invite(R.id.invite_twitter);
		Intent tweet = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		assertTrue(tweet.getData().getQueryParameter("text").contains("Use this referral code: MP" + id));

		invite(R.id.invite_fb);
		// With no Facebook user, the invite starts no activity; with one set, the friend picker
		// opens.
		assertNull(shadowOf(activity).getNextStartedActivity());
		Session.setTestUser(friend("me"));
		invite(R.id.invite_fb);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(PickFriendsActivity.class.getName(), pick.getComponent().getClassName());

		PickFriendsActivity friends = Robolectric.buildActivity(PickFriendsActivity.class, pick).setup().get();
		FriendPickerFragment picker = (FriendPickerFragment) friends.getSupportFragmentManager()
				.findFragmentById(R.id.friend_picker_fragment);
		// Two friends are selected, with ids 11 and 12.
		picker.setSelection(Arrays.asList(friend("11"), friend("12")));
		ArrayList<View> done = new ArrayList<View>();
		picker.getView().findViewsWithText(done, "Done", View.FIND_VIEWS_WITH_TEXT);
		// a request that fails leaves no ids behind for the next one
		Session.getActiveSession().closeAndClearTokenInformation();
		// The closed session makes the request fail, which shows the cancel toast.
		done.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Invite cancelled.", ShadowToast.getTextOfLatestToast());
		Session.logIn();
		done.get(0).performClick();
		// Right after the second tap there are exactly 2 ids, so the failed first attempt added
		// none. The toast comes only once the looper runs.
		assertEquals(2, friends.friendsIds.size());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Invite sent.", ShadowToast.getTextOfLatestToast());
		// A sent invite closes the picker activity.
		assertTrue(friends.isFinishing());
	}

	/** Opens the invite popup and taps one of its buttons. */
	private void invite(int button) {
		click(R.id.share_detail);
		// The invite popup is a PopupWindow, found through the application's shadow.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Each invite button must close the popup.
		assertFalse(popup.isShowing());
	}

	private static GraphUser friend(final String id) {
		// Only these members are given; getProperty answers null for any name.
		return new GraphUser() {
			public String getId() {
				return id;
			}

			public String getFirstName() {
				return "Friend";
			}

			public String getLastName() {
				return id;
			}

			public String getUsername() {
				return "friend" + id;
			}

			public Object getProperty(String name) {
				return null;
			}
		};
	}
}
