/*
 * Tests the Edit Profile and Change Password screens of the Account tab against the back end. The
 * set-up step signs up a user, stores it as the logged-in account, opens the Account tab and goes
 * from Accounts to AccountUpdate, so each test starts on the edit form filled from that account.
 * The tests check three things: saved edits reach the preferences, each form check raises its
 * alert in field order, and a changed password works for a later login on the server.
 */
package com.zalvevel.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvevel.AppTestRunner;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ProfileTest extends AccountTabTestBase {

	@Before
	public void openEditProfile() throws Exception {
		storeUser(signUp("ann@example.com", "secret1"));
		openAccountTab();
		waitForScreen(Accounts.class);
		click(R.id.edit_shippingdetail);
		waitForScreen(AccountUpdate.class);
	}

	@Test
	public void editProfileAndShipping() throws Exception {
		// Before any edit, the form must already show the stored account's first name, city and
		// gender.
		assertEquals("Ann", ((TextView) view(R.id.accountupdate_fname)).getText().toString());
		assertEquals("Springfield", ((TextView) view(R.id.accountupdate_city)).getText().toString());
		assertEquals(true, ((RadioButton) view(R.id.accountupdate_radioFemale)).isChecked());

		type(R.id.accountupdate_fname, "Anna");
		type(R.id.accountupdate_address, "1 Main St");
		// The state typed here is asserted below under the COUNTRY preference key, so the screen
		// saves the state field there.
		type(R.id.accountupdate_state, "Freedonia");
		type(R.id.accountupdate_zip, "12345");
		click(R.id.accountupdate_submit);
		// The success alert is acknowledged before the screen goes back to Accounts, where the new
		// first name must appear.
		AlertDialog d = waitForAlert();
		assertEquals(string(R.string.success), shadowOf(d).getTitle().toString());
		assertEquals("Profile updated successfully.", shadowOf(d).getMessage().toString());
		ok(d);

		waitForScreen(Accounts.class);
		assertEquals("Anna", ((TextView) view(R.id.shippingcontent_fname)).getText().toString());
		assertEquals("1 Main St", PreferenceConnector.readString(app, "ADDRESS1", ""));
		assertEquals("Freedonia", PreferenceConnector.readString(app, "COUNTRY", ""));
		assertEquals("12345", PreferenceConnector.readString(app, "ZIPCODE", ""));
		// Gender is never clicked, so Female here shows that the prefilled radio choice is saved
		// unchanged.
		assertEquals("Female", PreferenceConnector.readString(app, "GENDER", ""));
	}

	@Test
	public void profileKeptWhenTheScreenTurnsDuringTheUpdate() throws Exception {
		// the update request is held until the device has turned (the activity is made anew)
		List<Runnable> update = new ArrayList<Runnable>();
		// Each runnable the task hands to the executor is put in the list instead of being run, so
		// the update is still pending when the activity is recreated. The executor is restored
		// before the recreate so that any later task runs normally.
		ShadowPausedAsyncTask.overrideExecutor(update::add);
		type(R.id.accountupdate_fname, "Anna");
		click(R.id.accountupdate_submit);
		ShadowPausedAsyncTask.overrideExecutor(null);
		controller.recreate();
		// The held work runs only after recreation, and the main looper is drained to deliver its
		// result. The new first name must still reach the preferences even though the activity
		// that started the update is gone.
		update.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Anna", PreferenceConnector.readString(app, "FIRSTNAME", ""));
	}

	@Test
	public void editProfileFormChecks() throws Exception {
		// A first name of a single space is rejected like an empty one.
		type(R.id.accountupdate_fname, " ");
		click(R.id.accountupdate_submit);
		assertEquals(string(R.string.enter_fName), alertMessage());
		type(R.id.accountupdate_fname, "Ann");
		// With the first name fixed, clearing the last name reaches the next check in field order.
		type(R.id.accountupdate_lname, "");
		click(R.id.accountupdate_submit);
		assertEquals(string(R.string.enter_lName), alertMessage());
	}

	@Test
	public void changePassword() throws Exception {
		click(R.id.accountupdate_changepassword);
		waitForScreen(ChangePassword.class);
		// Each row holds current, new and confirm passwords and the expected alert. Every row
		// passes the check the previous row failed: " new" is rejected as blank, and the last row
		// fails only at the server, which refuses the wrong current password.
		String[][] cases = { { "", "", "", string(R.string.enter_current_password) },
				{ "secret1", " new", "", string(R.string.enter_new_password) },
				{ "secret1", "new2", "", string(R.string.enter_confirm_new_password) },
				{ "secret1", "new2", "new3", string(R.string.new_password_not_matches) },
				{ "secret1", "secret1", "secret1", string(R.string.same_password) },
				{ "wrong", "new2", "new2", "The current password is incorrect." } };
		for (String[] c : cases) {
			type(R.id.currentpassword, c[0]);
			type(R.id.newpassword, c[1]);
			type(R.id.confirm_newpassword, c[2]);
			click(R.id.changepassword);
			assertEquals(c[3], alertMessage());
		}

		// After the loop, the new and confirm fields still hold new2 from the last row, so only
		// the current password needs correcting for the change to succeed.
		type(R.id.currentpassword, "secret1");
		click(R.id.changepassword);
		AlertDialog d = waitForAlert();
		assertEquals("Password changed successfully.", shadowOf(d).getMessage().toString());
		ok(d);
		waitForScreen(Accounts.class);
		// A login posted straight to the server with new2 proves the new password was stored
		// there, not only in the app.
		assertEquals("Login successful.", post("login/", "email=ann@example.com&password=new2").getString("message"));
	}
}
