/*
 * Tests the login screen opened from the Account tab. JUnit runs the base class's @Before first,
 * so the Backend is running when openLogin registers a user, opens the tab and taps login. The
 * tests cover login with upload of local points, form checks and server failures, the terms and
 * privacy links, password reset, and Facebook login with its referral code dialog. Each message
 * dialog is read and closed through alertMessage, so the next check waits for a new dialog.
 */
package com.zalvevel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.zalvevel.AppTestRunner;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;
import com.zalvevel.TestSupport;

@RunWith(AppTestRunner.class)
public class LoginScreenTest extends AccountTabTestBase {

	private String userId;

	@Before
	public void openLogin() throws Exception {
		// The user exists on the server before any login is tried.
		userId = signUp("ann@example.com", "secret1");
		openAccountTab();
		click(R.id.account_exchange_login);
		waitForScreen(LoginScreen.class);
	}

	@Test
	public void logInUploadsLocalPoints() throws Exception {
		// The expected 17 is the server's balance for this user with these 7 local points added.
		PreferenceConnector.writeString(app, "LOCALPOINTS", "7");
		type(R.id.login_email, "ann@example.com");
		type(R.id.login_password, "secret1");
		click(R.id.loginterms_checkBox);
		click(R.id.login_login);

		waitForScreen(Accounts.class);
		assertEquals(userId, PreferenceConnector.readString(app, "USER_ID", ""));
		// After the upload the local points are reset to "0".
		assertEquals("0", PreferenceConnector.readString(app, "LOCALPOINTS", "x"));
		// The upload and the refresh of POINTS finish in the background, so both are waited for.
		TestSupport.waitFor(() -> "17".equals(serverPoints(userId)));
		TestSupport.waitFor(() -> "17".equals(PreferenceConnector.readString(app, "POINTS", "")));
	}

	@Test
	public void loginFormChecksAndServerFailure() throws Exception {
		// Each case fills one more field. The terms box stays unticked throughout, so the last
		// case fails only on the terms check.
		String[][] cases = { { "", "", string(R.string.enter_email) },
				{ "ann@example", "", string(R.string.invalid_email) },
				{ "ann@example.com", "", string(R.string.enter_password) },
				{ "ann@example.com", "secret1", string(R.string.terms_privacy) } };
		for (String[] c : cases) {
			type(R.id.login_email, c[0]);
			type(R.id.login_password, c[1]);
			click(R.id.login_login);
			assertEquals(c[2], alertMessage());
		}
		// The click ticks the box; the email typed in the last case stays in place.
		click(R.id.loginterms_checkBox);
		type(R.id.login_password, "wrong");
		click(R.id.login_login);
		assertEquals("The password is incorrect.", alertMessage());
		assertTrue(shown() instanceof LoginScreen);
		// With the Backend stopped the request fails to connect, which brings the general error
		// message instead of a server answer.
		backend.stop();
		click(R.id.login_login);
		assertEquals("Some problem occured.", alertMessage());
	}

	@Test
	public void termsAndPrivacyLinksOpenTheirPages() throws Exception {
		for (String title : new String[] { "Terms and Conditions", "Privacy Policy" }) {
			TextView terms = (TextView) view(R.id.login_termstext);
			Spanned text = (Spanned) terms.getText();
			int at = text.toString().indexOf(title);
			// The first clickable span at the title's first character opens that page.
			text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(terms);

			waitForScreen(TermsPrivacy.class);
			assertEquals(title, ((TextView) view(R.id.termsprivacy_topbar_text)).getText().toString());
			// Only checks that some http or https address was loaded.
			assertTrue(shadowOf((WebView) view(R.id.termsprivacy_webView)).getLastLoadedUrl().startsWith("http"));
			click(R.id.termsprivacy_back);
			waitForScreen(LoginScreen.class);
		}
	}

	@Test
	public void forgotPassword() throws Exception {
		click(R.id.login_forgetpassword);
		// An empty email is caught on the screen before any request is sent.
		assertEquals(string(R.string.enter_email), alertMessage());
		type(R.id.login_email, "bob@example.com");
		click(R.id.login_forgetpassword);
		assertEquals("No account is registered with this email.", alertMessage());

		type(R.id.login_email, "ann@example.com");
		click(R.id.login_forgetpassword);
		AlertDialog d = waitForAlert();
		assertEquals(string(R.string.success), shadowOf(d).getTitle().toString());
		assertEquals("Password reset instructions have been sent to ann@example.com.",
				shadowOf(d).getMessage().toString());
	}

	@Test
	public void facebookRegisterWithReferralCode() throws Exception {
		// An email that is not yet registered takes the registration path, which asks for a
		// referral code.
		Session.setTestUser(facebookUser("bob@example.com"));
		click(R.id.login_fblogin);
		AlertDialog referral = waitForAlert();
		referral.findViewById(R.id.dialog_ok).performClick();
		// An empty code only shows a toast and the dialog stays open.
		assertEquals("Please enter referral code", ShadowToast.getTextOfLatestToast());

		((EditText) referral.findViewById(R.id.dialog_referalCode)).setText("MP" + userId);
		referral.findViewById(R.id.dialog_ok).performClick();
		waitForScreen(Accounts.class);
		assertEquals("bob@example.com", PreferenceConnector.readString(app, "USER_EMAIL", ""));
		// Using the code credits the referrer, whose server balance becomes 15.
		assertEquals("15", serverPoints(userId));
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// No message dialog may be left open; a progress dialog is allowed.
		assertTrue(latest instanceof ProgressDialog || !latest.isShowing());
	}

	@Test
	public void facebookLoginOfRegisteredUserSaysReferralNotUsed() throws Exception {
		Session.setTestUser(facebookUser("ann@example.com"));
		click(R.id.login_fblogin);
		AlertDialog referral = waitForAlert();
		((EditText) referral.findViewById(R.id.dialog_referalCode)).setText("MP999");
		referral.findViewById(R.id.dialog_ok).performClick();

		waitForScreen(Accounts.class);
		assertEquals(string(R.string.already_register), alertMessage());
		// The existing account is logged in, not a new one.
		assertEquals(userId, PreferenceConnector.readString(app, "USER_ID", ""));
	}

	private static GraphUser facebookUser(final String email) {
		return new GraphUser() {
			public String getId() {
				// The id is built from the email, so users with different emails get different
				// ids.
				return "fb-" + email;
			}

			public String getFirstName() {
				return "Bob";
			}

			public String getLastName() {
				return "Ray";
			}

			public String getUsername() {
				return "bob.ray";
			}

			public Object getProperty(String name) {
				// Only email and gender have values; any other property is null.
				return name.equals("email") ? email : name.equals("gender") ? "male" : null;
			}
		};
	}
}
