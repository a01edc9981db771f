/*
 * Signs a user in by email and password or through Facebook, and links to the terms and privacy
 * pages, registration and password reset. Button taps run local validation first and then start
 * background tasks, which report back through the onResume… methods. On success those methods
 * upload locally stored points, reset them and swap in the account screen through the parent
 * container fragment. The Facebook button's user callback feeds passFBDataToLogin, which asks for
 * a referral code the first time and then starts the Facebook registration task. onAttach must run
 * before any of this, since it ties the fragment to the hosting activity.
 */
package com.zalvevel.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.zalvevel.BaseContainerFragment;
import com.zalvevel.Constant;
import com.zalvevel.MainActivity;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;
import com.zalvevel.UpdatePointsAsyncTask;
import com.zalvevel.interfaces.FacebookComm;
import com.zalvevel.interfaces.FacebookLoginComm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class LoginScreen extends Fragment implements View.OnClickListener,
		FacebookLoginComm {
	private EditText loginEmail, loginPassword;
	private TextView loginforgetPassword, logintopBar;
	ClickableTextView termsText;
	private Button loginRegister, loginLogin, back;
	private LoginButton loginFB;
	/**
	 * One dialog, created in onCreateView and handed to the login, password-reset and Facebook
	 * tasks; the login task shows it before its request and dismisses it afterwards.
	 */
	private ProgressDialog progressDialog;
	FacebookComm facebookCommunicator;
	CheckBox termsCheckBox;
	 /**
	  * Kept in a field because the dialog's own buttons get their listeners before the dialog
	  * exists, and they reach it through this field to dismiss it.
	  */
	 AlertDialog referralDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.loginscreen, container, false);

		loginEmail = (EditText) view.findViewById(R.id.login_email);
		loginPassword = (EditText) view.findViewById(R.id.login_password);
		loginforgetPassword = (TextView) view
				.findViewById(R.id.login_forgetpassword);
		logintopBar = (TextView) view.findViewById(R.id.login_topbar_text);
		termsText = (ClickableTextView) view.findViewById(R.id.login_termstext);
		termsCheckBox = (CheckBox) view.findViewById(R.id.loginterms_checkBox);
		loginRegister = (Button) view.findViewById(R.id.login_register);
		loginLogin = (Button) view.findViewById(R.id.login_login);
		back = (Button) view.findViewById(R.id.login_back);

		// Built here rather than at construction because it needs the attached activity as its
		// context.
		progressDialog = new ProgressDialog(getActivity());

		loginLogin.setOnClickListener(this);
		loginRegister.setOnClickListener(this);
		loginforgetPassword.setOnClickListener(this);
		back.setOnClickListener(this);

		setFont(logintopBar);
		setFont(termsText);
		setTermsLinks();

		loginFB = (LoginButton) view.findViewById(R.id.login_fblogin);

		// Requests the email read permission, whose value the callback below reads from the user's
		// properties.
		loginFB.setReadPermissions(Arrays.asList("email"));

		loginFB.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {

			@Override
			public void onUserInfoFetched(final GraphUser user) {
				if (user != null) {
					String email;

					try {
						email = (String) user.getProperty("email");
					} catch (Exception e) {
						email = user.getUsername() + "@facebook.com";
					}
					if (email == null) {
						email = user.getUsername() + "@facebook.com";
					}
					// Gender is read without a fallback and is passed on as returned.
					passFBDataToLogin(user.getId(), user.getFirstName(),
							user.getLastName(),
							(String) user.getProperty("gender"), email);

				}
			}
		});

		return view;
	}

	/**
	 * Both spans share one Bundle and one TermsPrivacy instance. Each click writes its own "title"
	 * into the Bundle just before attaching it, so the page shown follows the link last tapped.
	 * Either link pushes the page onto the back stack, so Back returns here.
	 */
	public void setTermsLinks() {

		final Bundle data = new Bundle();
		final Fragment frag = new TermsPrivacy();

		ClickableSpan termsSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				data.putString("title", "Terms and Conditions");
				if (frag != null) {
					frag.setArguments(data);
					replaceFragment(frag, true);
				}
			}
		};
		ClickableSpan privacySpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				data.putString("title", "Privacy Policy");
				if (frag != null) {
					frag.setArguments(data);
					replaceFragment(frag, true);
				}
			}
		};
		List<ClickableTextView.ClickableWord> clickableWords = new ArrayList<ClickableTextView.ClickableWord>();
		ClickableTextView.ClickableWord termsWord = new ClickableTextView.ClickableWord("Terms and Conditions", termsSpan);
		clickableWords.add(termsWord);
		ClickableTextView.ClickableWord privacyWord = new ClickableTextView.ClickableWord("Privacy Policy", privacySpan);
		clickableWords.add(privacyWord);

		termsText
				.setTextWithClickableWords(
						"By registering or logging in, you agree to our Terms and Conditions and Privacy Policy.",
						clickableWords);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts throw ClassCastException unless the hosting activity is a MainActivity that
		// implements FacebookComm. Registering this fragment lets the activity reach it through
		// the FacebookLoginComm interface.
		facebookCommunicator = (FacebookComm) activity;
		((MainActivity) activity).facebookLoginCommunicator = this;
	}

	/**
	 * Loads the typeface from the app's assets on every call.
	 */
	private void setFont(TextView textView) {
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"BRLNSDB_1.TTF");
		textView.setTypeface(tf);

	}

	/**
	 * Works only when this fragment is nested inside a BaseContainerFragment; with any other
	 * parent the cast fails.
	 */
	private void replaceFragment(Fragment frag, boolean addToBackStack) {

		((BaseContainerFragment) getParentFragment()).replaceFragment(frag,
				addToBackStack);
	}

	/**
	 * Returns true when input is rejected, so callers go ahead on false. Checks run in order and
	 * only the first failure is shown: empty email, email not matching the pattern, empty
	 * password, then unchecked terms.
	 */
	private boolean validation(String email, String password, boolean termsAccepted) {
		boolean hasError = true;

		Pattern emailPattern = Pattern.compile(".+@.+\\.[a-z]+");

		AlertDialog errorDialog = new AlertDialog.Builder(getActivity())

				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();

					}
				}).create();

		if (email.equals("")) {
			errorDialog.setMessage(getResources().getString(
					R.string.enter_email));
			errorDialog.show();
		} else if (!emailPattern.matcher(email).matches()) {
			errorDialog.setMessage(getResources().getString(
					R.string.invalid_email));
			errorDialog.show();
		} else if (password.equals("") || password.length() == 0) {
			errorDialog.setMessage(getResources().getString(
					R.string.enter_password));
			errorDialog.show();
		} else if (!termsAccepted) {
			
			errorDialog.setMessage(getResources().getString(
					R.string.terms_privacy));
			errorDialog.show();
		}

		else {
			hasError = false;
		}

		return hasError;
	}

	/**
	 * Email-only variant used by password reset, with the same empty and pattern checks and the
	 * same true-means-error result.
	 */
	private boolean validation(String email) {
		boolean hasError = true;

		Pattern emailPattern = Pattern.compile(".+@.+\\.[a-z]+");

		AlertDialog errorDialog = new AlertDialog.Builder(getActivity())

				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();

					}
				}).create();

		if (email.equals("")) {
			errorDialog.setMessage(getResources().getString(
					R.string.enter_email));
			errorDialog.show();
		} else if (!emailPattern.matcher(email).matches()) {
			errorDialog.setMessage(getResources().getString(
					R.string.invalid_email));
			errorDialog.show();
		} else {
			hasError = false;
		}

		return hasError;
	}

	/**
	 * Any status other than "Success", including the empty one a network or parse error leaves,
	 * shows the message without a title. The fields are cleared only when the user taps Ok.
	 */
	void onResumeForgetPassword(String message, String status) {
		final AlertDialog ad = new AlertDialog.Builder(getActivity())

				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();

						loginEmail.setText("");
						loginPassword.setText("");
					}
				}).create();
		if (!status.equals("Success")) {

			ad.setMessage(message);
			ad.show();
		} else if (status.equals("Success")) {

			ad.setTitle(getResources().getString(R.string.success));
			ad.setMessage(message);
			ad.show();

		}
	}

	void onResumeLoginStatus(String message, String status) {

		// Any status but "Success" shows the message, also the empty one of a network or parse error.
		if (!status.equals("Success")) {

			AlertDialog ad = new AlertDialog.Builder(getActivity())

			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					dialog.dismiss();

				}
			}).create();

			ad.setMessage(message);
			ad.show();

		} else if (status.equals("Success")) {


			// Points saved locally under "LOCALPOINTS" are sent with the new user's ID (the USER_ID
			// value the login task stored) and then reset to "0", so they are uploaded only once per
			// successful login.
			new UpdatePointsAsyncTask(getActivity(), PreferenceConnector.readString(getActivity(), "USER_ID", ""),
					Constant.deviceId, Constant.missionZoneName,
					PreferenceConnector.readString(getActivity(), "LOCALPOINTS",
							""), Constant.missionZoneID).execute();
			
			PreferenceConnector.writeString(getActivity(), "LOCALPOINTS", "0");

			// Replaced without adding to the back stack, so Back does not return to the login form
			// after signing in.
			Fragment frag = new Accounts();
			if (frag != null) {
				replaceFragment(frag, false);
			}
		}

	}

	/**
	 * Handled like onResumeLoginStatus, except that on success the account screen gets
	 * referralCode and isRegister as arguments under those keys.
	 */
	void onResumeFBLoginStatus(String message, String status,
			String referralCode, String isRegister) {

		if (!status.equals("Success")) {

			AlertDialog ad = new AlertDialog.Builder(getActivity())

			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					dialog.dismiss();

				}
			}).create();

			ad.setMessage(message);
			ad.show();

		} else if (status.equals("Success")) {
			

			new UpdatePointsAsyncTask(getActivity(), PreferenceConnector.readString(getActivity(), "USER_ID", ""),
					Constant.deviceId, Constant.missionZoneName,
					PreferenceConnector.readString(getActivity(), "LOCALPOINTS",
							""), Constant.missionZoneID).execute();
			
			PreferenceConnector.writeString(getActivity(), "LOCALPOINTS", "0");
			
			Fragment frag = new Accounts();
			Bundle data = new Bundle();
			data.putString("referralCode", referralCode);
			data.putString("isRegister", isRegister);
			frag.setArguments(data);
			if (frag != null) {
				replaceFragment(frag, false);
			}
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.login_login:

			// validation returns false when the input is acceptable. Only then is the keyboard
			// hidden, and the fields are read again for the task.
			if (!validation(loginEmail.getText().toString(), loginPassword
					.getText().toString(), termsCheckBox.isChecked())) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(loginEmail.getWindowToken(), 0);

				// The task stores the profile and calls onResumeLoginStatus when it finishes, if
				// this fragment is still added.
				new LoginScreenAsyncTask(LoginScreen.this, progressDialog,
						loginEmail.getText().toString(), loginPassword
								.getText().toString(), Constant.deviceType,
						Constant.deviceToken, Constant.deviceId).execute();
			}
			break;
		case R.id.login_register:
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(loginEmail.getWindowToken(), 0);

			// Registration is pushed onto the back stack, so Back returns to this screen.
			Fragment frag = new RegisterScreen();
			if (frag != null) {
				replaceFragment(frag, true);
			}
			break;

		case R.id.login_forgetpassword:
			InputMethodManager manager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(loginEmail.getWindowToken(), 0);

			// Only the email is checked here; the password and the terms checkbox play no part in
			// a reset request.
			if (!validation(loginEmail.getText().toString())) {

				new ForgotPasswordAsyncTask(LoginScreen.this, progressDialog,
						loginEmail.getText().toString()).execute();
			}

			break;

		case R.id.login_back:
			InputMethodManager im = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(loginEmail.getWindowToken(), 0);

			// Hands Back to the activity's own handling rather than popping the container
			// directly.
			goBack();
			break;
		}
	}

	private void goBack() {

		getActivity().onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result of the Facebook login activity to the active session so it can
		// finish opening.
		Session.getActiveSession().onActivityResult(getActivity(), requestCode,
				resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Session session = Session.getActiveSession();
		// Stores the active Facebook session in the saved state so it can be restored when the
		// fragment is recreated.
		Session.saveSession(session, outState);
	}

	@Override
	public void passFBDataToLogin(final String fbID,
			final String fbFirstName, final String fbLastName,
			final String fbGender, final String email) {
		// FB_REGISTERED reads as "0" when never written, so a first Facebook sign-in shows the
		// referral dialog; any other stored value skips straight to registration.
		final String fbRegistered = PreferenceConnector.readString(getActivity(),
				"FB_REGISTERED", "0");
		if (fbRegistered.equals("0")) {

			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

			View customview = LayoutInflater.from(getActivity()).inflate(
					R.layout.customdialog, null);

			final EditText dialogReferral = (EditText) customview
					.findViewById(R.id.dialog_referalCode);
			Button ok = (Button) customview.findViewById(R.id.dialog_ok);
			Button no = (Button) customview.findViewById(R.id.dialog_no);

			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty code keeps the dialog open and shows a toast; the No button is how
					// the user continues without a code.
					if (!dialogReferral.getText().toString().equals("")) {
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								dialogReferral.getWindowToken(), 0);
						// Email notifications are always sent as "1", and the five empty strings
						// are passed as blank values to the registration task.
						String emailNotify = "1";
						new FBRegisterScreenAsyncTask(LoginScreen.this,
								fbFirstName, fbLastName, fbGender, dialogReferral.getText().toString(),emailNotify,
								progressDialog, email, "", "","","","",Constant.deviceType,
								Constant.deviceToken, Constant.deviceId).execute();
						referralDialog.dismiss();

					} else {
						Toast.makeText(getActivity(),
								"Please enter referral code", Toast.LENGTH_SHORT)
								.show();
					}

				}
			});
			no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							dialogReferral.getWindowToken(), 0);
					String emailNotify = "1";
					// The same registration call, with an empty referral code.
					new FBRegisterScreenAsyncTask(LoginScreen.this,
							fbFirstName, fbLastName, fbGender, "", emailNotify,
							progressDialog, email, "", "","","","",Constant.deviceType,
							Constant.deviceToken, Constant.deviceId).execute();
					referralDialog.dismiss();

				}
			});

			// Set before show(), so referralDialog is non-null by the time either button can be
			// tapped.
			referralDialog = alert.create();
			referralDialog.setView(customview, 0, 0, 0, 0);
			referralDialog.show();
		} else {
			// Already registered: no dialog appears, and the referral code is sent empty.
			String emailNotify = "1";
			new FBRegisterScreenAsyncTask(LoginScreen.this, fbFirstName,
					fbLastName, fbGender, "", emailNotify, progressDialog, email, "", "","","","",
					Constant.deviceType, Constant.deviceToken, Constant.deviceId)
					.execute();
		}

	}
	



}
