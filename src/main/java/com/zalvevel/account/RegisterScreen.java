/*
 * Shows a registration form, checks the required fields and, if they pass, sends them in a
 * RegisterScreenAsyncTask. initView binds the views in onActivityCreated. On submit, onClick reads
 * the chosen gender, maps the toggle label to an email-notification flag of "1" or "0", hides the
 * keyboard and runs validation. Only when validation passes does it start the task with the field
 * values and the device constants from Constant. onResumeRegisterStatus takes the outcome: any
 * other status shows the message in an alert, and "Success" swaps this fragment for Accounts
 * through the parent BaseContainerFragment.
 */
package com.zalvevel.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalvevel.BaseContainerFragment;
import com.zalvevel.Constant;
import com.zalvevel.R;

import java.util.regex.Pattern;

public class RegisterScreen extends Fragment implements View.OnClickListener{
	
	private EditText registerFname;
	private EditText registerLname;
	private EditText registerEmail;
	private EditText registerPassword;
	private EditText registerConfirmPassword;
	private EditText registerAddress1;
	private EditText registerAddress2;
	private EditText registerCity;
	private EditText registerCountry;
	private EditText registerPinZip;
	private EditText registerReferralCode;
	private RadioGroup radioSexGroup;
	private RadioButton radioSexButton;
	private Button registerSubmit;
	private Button registerBack;
	private ToggleButton toggleButton;
	private ProgressDialog progressDialog;
	private TextView topHeader;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so the container argument is not used.
		return inflater.inflate(R.layout.registerscreen_change, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are bound here rather than in onCreateView because initView reads them through
		// getView, which needs the inflated layout to have been returned.
		initView();
	}

	private void initView() {
		// Initialize all views from view.
		registerEmail = (EditText) getView().findViewById(R.id.register_email);
		registerPassword = (EditText) getView().findViewById(
				R.id.register_password);
		registerConfirmPassword = (EditText) getView().findViewById(
				R.id.register_confirmpass);
		registerAddress1 = (EditText) getView().findViewById(
				R.id.register_address_1);
		registerAddress2 = (EditText) getView().findViewById(
				R.id.register_address_2);
		registerCity = (EditText) getView().findViewById(R.id.register_city);
		registerCountry = (EditText) getView().findViewById(
				R.id.register_country);
		registerPinZip = (EditText) getView().findViewById(R.id.register_pinzip);
		registerReferralCode = (EditText) getView().findViewById(
				R.id.register_referral);
		registerSubmit = (Button) getView().findViewById(R.id.register_submit);
		registerBack = (Button) getView().findViewById(R.id.register_back);
		radioSexGroup = (RadioGroup) getView().findViewById(R.id.radioSex);
		toggleButton = (ToggleButton) getView().findViewById(R.id.toggleButton1);
		// The toggle starts checked. onClick later reads its label text, not its checked state, to
		// build the flag.
		toggleButton.setChecked(true);
		registerFname = (EditText) getView().findViewById(R.id.register_fname);
		registerLname = (EditText) getView().findViewById(R.id.register_lname);
		topHeader = (TextView) getView().findViewById(
				R.id.register_topbar_text);

		// get selected radio button from radioGroup
		int selectedId = radioSexGroup.getCheckedRadioButtonId();

		// find the radiobutton by returned id
		radioSexButton = (RadioButton) getView().findViewById(selectedId);

		registerSubmit.setOnClickListener(this);
		registerBack.setOnClickListener(this);

		// One ProgressDialog is created per view setup and handed to each RegisterScreenAsyncTask
		// that is started.
		progressDialog = new ProgressDialog(getActivity());
		
		setFont(topHeader);
	}
	
	private void setFont(TextView textView) {
		// The font is loaded from the assets file on every call; only the top header uses it.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
				"BRLNSDB_1.TTF");
		textView.setTypeface(font);

	}
	
	/**
	 * Requires the parent fragment to be a BaseContainerFragment, otherwise the cast throws.
	 */
	private void replaceFragment(Fragment frag, boolean addToBackStack) {
		((BaseContainerFragment) getParentFragment()).replaceFragment(frag,
				addToBackStack);
	}
	
	/**
	 * Returns true when a check fails and its dialog is shown, and false only when every check
	 * passes. The checks run in order and stop at the first failure, so only one message appears
	 * per submit.
	 */
	private boolean validation(String fName, String lName, String email,
			String password, String confirmpassword) {
		boolean result = true;
		Pattern emailPattern = Pattern.compile(".+@.+\\.[a-z]+");		//Pattern which contains the format of the e-mail id

		// A single dialog is built first, and only the failing branch sets its message and shows
		// it.
		AlertDialog errorDialog = new AlertDialog.Builder(getActivity())

				// set positive button: Ok just closes the dialog
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();

		if (fName == null || fName.trim().isEmpty()) {
			// show message
			errorDialog.setMessage(getResources().getString(
					R.string.enter_fName));
			// show dialog
			errorDialog.show();

		} else if (lName == null || lName.trim().isEmpty()) {
			// show message
			errorDialog.setMessage(getResources().getString(
					R.string.enter_lName));
			// show dialog
			errorDialog.show();

		} else if (email == null || email.trim().isEmpty()) {
			// show message
			errorDialog.setMessage(getResources().getString(
					R.string.enter_email));
			// show dialog
			errorDialog.show();

		} else if (!emailPattern.matcher(email).matches()) {
			// show message
			errorDialog.setMessage(getResources().getString(
					R.string.invalid_email));
			// show dialog
			errorDialog.show();

		} else if (password == null || password.trim().isEmpty()) {
			// show message
			errorDialog.setMessage(getResources().getString(
					R.string.enter_password));
			// show dialog
			errorDialog.show();

		} else if (confirmpassword == null || confirmpassword.trim().isEmpty()) {
			// show message
			errorDialog.setMessage(getResources().getString(
					R.string.enter_confirm_password));
			// show dialog
			errorDialog.show();

		} else if (!password.equals(confirmpassword)) {
			// show message
			errorDialog.setMessage(getResources().getString(
					R.string.password_not_matches));
			// show dialog
			errorDialog.show();

		} else {
			// Emptiness is checked on trimmed text, but the untrimmed values are what onClick
			// sends.
			result = false;
		}

		return result;

	}

	/**
	 * Any status but "Success", also the empty one of a network or parse error, shows the message.
	 * A null status throws.
	 */
	void onResumeRegisterStatus(String message, String status) {
		if (!status.equals("Success")) {
			AlertDialog ad = new AlertDialog.Builder(getActivity())
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss(); // dismiss the alertdialog

								}
							}).create();
			ad.setMessage(message);
			ad.show();

		} else if (status.equals("Success")) {
			// Replaced without the back stack, so pressing back after success does not return to
			// the form.
			Fragment frag = new Accounts();
			if (frag != null) {
				replaceFragment(frag, false);
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.register_submit) {

			// get selected radio button from radioGroup
			int selectedId = radioSexGroup.getCheckedRadioButtonId();

			// find the radiobutton by returned id
			radioSexButton = (RadioButton) getView().findViewById(selectedId);

			String toggleText = toggleButton.getText().toString();
			String emailNotifier;
			// The label must equal "On" exactly; any other label gives "0".
			if (toggleText.equals("On")) {
				emailNotifier = "1";
			} else {
				emailNotifier = "0";
			}
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
			// The email field's window token is used only to find the window whose soft keyboard
			// is hidden.
			imm.hideSoftInputFromWindow(registerEmail.getWindowToken(), 0);

			// Negated because validation returns true on failure; with an error the dialog is
			// already showing and nothing is sent.
			if (!validation(registerFname.getText().toString(), registerLname
					.getText().toString(), registerEmail.getText().toString(),
					registerPassword.getText().toString(),
					registerConfirmPassword.getText().toString())) {

				// The gender is sent as the checked RadioButton's label text, and every field is
				// sent as typed.
				new RegisterScreenAsyncTask(RegisterScreen.this,
						progressDialog, registerFname.getText().toString(),
						registerLname.getText().toString(), radioSexButton
								.getText().toString(), registerReferralCode
								.getText().toString(), emailNotifier,
						registerEmail.getText().toString(), registerPassword
								.getText().toString(), registerAddress1
								.getText().toString(), registerAddress2
								.getText().toString(), registerCity.getText()
								.toString(), registerCountry.getText()
								.toString(), registerPinZip.getText()
								.toString(), Constant.deviceType,
						Constant.deviceToken, Constant.deviceId).execute();
			}

		} else if (id == R.id.register_back) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(registerEmail.getWindowToken(), 0);
			// Leaves through the activity's own back handling, so the parent container decides
			// which screen comes back.
			goBack();
		}
	}

	private void goBack() {
		getActivity().onBackPressed();
	}

}
