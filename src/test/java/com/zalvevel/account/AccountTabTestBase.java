/*
 * Shared setup and helpers for the Account tab tests. The @Before method starts a fresh Backend
 * (TestSupport.startBackend points the app's server address at it), marks the welcome tour as
 * seen, and clears the Facebook test user. The @After method stops the Backend. A test must call
 * openAccountTab before view, type, click or waitForScreen, because these go through tab, which is
 * null until then. post, signUp and serverPoints reach the Backend directly, to prepare server
 * state before a screen opens or to check it afterwards.
 */
package com.zalvevel.account;

import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.facebook.Session;
import com.zalvevel.BaseContainerFragment;
import com.zalvevel.MainActivity;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.TestSupport;

import stubserver.Backend;

/** Shared setup of the Account tab tests: back-end stand-in, main screen, and the screen helpers. */
abstract class AccountTabTestBase {

	protected final Application app = RuntimeEnvironment.getApplication();
	protected Backend backend;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	protected BaseContainerFragment tab;

	@Before
	public void startBackend() throws Exception {
		backend = TestSupport.startBackend();
		PreferenceConnector.writeBoolean(app, "WELCOMETOUR", true);
		// Session.setTestUser is static, so a user one test sets would otherwise reach the next
		// test.
		Session.setTestUser(null);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Starts the main screen and opens the Account tab. */
	protected void openAccountTab() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		tab = TestSupport.openTab(activity, "Account");
	}

	protected Fragment shown() {
		// The container changes which fragment it shows as screens are opened and closed, so this
		// is looked up on each call and never cached.
		return tab.getShownFragment();
	}

	protected View view(int id) {
		return shown().getView().findViewById(id);
	}

	protected void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	protected void click(int id) {
		view(id).performClick();
		// Runs what the click posted to the main looper, such as fragment changes or dialogs,
		// before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected <T extends Fragment> T waitForScreen(final Class<T> type) throws Exception {
		// A fragment can be shown before its view exists, so the view must be non-null too.
		TestSupport.waitFor(() -> type.isInstance(shown()) && shown().getView() != null);
		return type.cast(shown());
	}

	/** Waits for a shown message dialog (not a progress dialog) and returns it. */
	protected AlertDialog waitForAlert() throws Exception {
		TestSupport.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so a loading dialog is excluded here.
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The message of the dialog now shown; the dialog is then closed with its Ok button. */
	protected String alertMessage() throws Exception {
		AlertDialog d = waitForAlert();
		String message = shadowOf(d).getMessage().toString();
		// Closing the dialog lets the next waitForAlert wait for a new dialog, because this one is
		// no longer showing.
		ok(d);
		return message;
	}

	protected void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String string(int id) {
		return app.getString(id);
	}

	/** Posts a form to the back-end stand-in and returns its inner answer. */
	protected JSONObject post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The answer's response field is itself a JSON string, so it is parsed a second time.
		return new JSONObject(new JSONObject(body).getString("response"));
	}

	/** Registers a user on the back end; returns its id. */
	protected String signUp(String email, String password) throws Exception {
		// The form values are not URL-encoded, so email and password must not contain & or =.
		return post("registration/", "email=" + email + "&password=" + password
				+ "&firstname=Ann&lastname=Lee&gender=Female&emailnotify=1&city=Springfield")
				.getJSONObject("User Profile").getString("id");
	}

	protected String serverPoints(String userId) throws Exception {
		return post("getPoints", "userId=" + userId).getString("Result");
	}

	/** Stores a logged-in user as a login does. */
	protected void storeUser(String userId) {
		PreferenceConnector.writeString(app, "USER_ID", userId);
		PreferenceConnector.writeString(app, "FIRSTNAME", "Ann");
		PreferenceConnector.writeString(app, "LASTNAME", "Lee");
		PreferenceConnector.writeString(app, "GENDER", "Female");
		PreferenceConnector.writeString(app, "CITY", "Springfield");
		// The code "MP" plus the id is what AccountsTest expects in the referral text and the
		// invite messages.
		PreferenceConnector.writeString(app, "REFERRALCODE", "MP" + userId);
		// This matches the 10 points AccountsTest credits on the server, so the shown total is 10
		// either way.
		PreferenceConnector.writeString(app, "POINTS", "10");
	}
}
