/*
 * Tests the registration screen. The set-up step reaches it from the Account tab by way of the
 * login screen, and fill types values into the five fields of FIELDS, matched by index. One test
 * registers with a referral code and checks the stored profile plus the points on both accounts.
 * The other walks the form checks in field order, then a server refusal, then an unreachable
 * server.
 */
package com.zalvevel.account;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.zalvevel.AppTestRunner;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;

@RunWith(AppTestRunner.class)
public class RegisterScreenTest extends AccountTabTestBase {

	/**
	 * fill pairs values with these ids by index, so the first five entries of each cases row below
	 * must follow this order.
	 */
	private static final int[] FIELDS = { R.id.register_fname, R.id.register_lname, R.id.register_email,
			R.id.register_password, R.id.register_confirmpass };

	@Before
	public void openRegister() throws Exception {
		openAccountTab();
		click(R.id.account_exchange_login);
		waitForScreen(LoginScreen.class);
		click(R.id.login_register);
		waitForScreen(RegisterScreen.class);
	}

	private void fill(String... values) {
		// Only the first FIELDS.length values are read, so the expected message at the end of a
		// cases row is ignored, and fewer than five values would throw.
		for (int i = 0; i < FIELDS.length; i++)
			type(FIELDS[i], values[i]);
	}

	@Test
	public void registerByEmail() throws Exception {
		String referrer = signUp("ann@example.com", "secret1");
		fill("Bob", "Ray", "bob@example.com", "pass99", "pass99");
		type(R.id.register_city, "Shelbyville");
		// The referral code is MP followed by the referrer's user id, the same form the new user's
		// own code is expected to take below.
		type(R.id.register_referral, "MP" + referrer);
		click(R.id.radioFemale);
		click(R.id.register_submit);

		waitForScreen(Accounts.class);
		String id = PreferenceConnector.readString(app, "USER_ID", "");
		assertEquals("MP" + id, PreferenceConnector.readString(app, "REFERRALCODE", ""));
		assertEquals("Female", PreferenceConnector.readString(app, "GENDER", ""));
		// EMAILNOTIFY is expected as 1 even though the test never touches a notification setting.
		assertEquals("1", PreferenceConnector.readString(app, "EMAILNOTIFY", ""));
		assertEquals("Shelbyville", PreferenceConnector.readString(app, "CITY", ""));
		assertEquals("10", PreferenceConnector.readString(app, "POINTS", ""));
		// The referrer's balance is read from the server, while the new user's 10 points come from
		// the stored preferences.
		assertEquals("15", serverPoints(referrer));
		assertEquals("Login successful.", post("login/", "email=bob@example.com&password=pass99").getString("message"));
	}

	@Test
	public void registerFormChecksAndServerFailure() throws Exception {
		// Each row fills all five fields and names the alert expected. Every row passes the check
		// the previous row failed, so submit stops at the first failing field.
		String[][] cases = { { "", "", "", "", "", string(R.string.enter_fName) },
				{ "Bob", "", "", "", "", string(R.string.enter_lName) },
				{ "Bob", "Ray", "", "", "", string(R.string.enter_email) },
				{ "Bob", "Ray", "bob@", "", "", string(R.string.invalid_email) },
				{ "Bob", "Ray", "bob@example.com", "", "", string(R.string.enter_password) },
				{ "Bob", "Ray", "bob@example.com", "pass99", "", string(R.string.enter_confirm_password) },
				{ "Bob", "Ray", "bob@example.com", "pass99", "pass98", string(R.string.password_not_matches) } };
		for (String[] c : cases) {
			fill(c);
			click(R.id.register_submit);
			assertEquals(c[5], alertMessage());
		}
		// Registering the same email on the server first makes the next submit fail there, and the
		// form stays on RegisterScreen with its fields filled.
		signUp("bob@example.com", "other");
		fill("Bob", "Ray", "bob@example.com", "pass99", "pass99");
		click(R.id.register_submit);
		assertEquals("This email is already registered.", alertMessage());
		waitForScreen(RegisterScreen.class);
		// With the back end stopped, the same filled form is submitted again, and the request
		// fails with the generic problem alert.
		backend.stop();
		click(R.id.register_submit);
		assertEquals("Some problem occured.", alertMessage());
	}
}
