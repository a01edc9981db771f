/*
 * Shows the signed-in user's profile for editing and sends the changes to the server. Once the
 * host activity exists, initView binds the views, registers this fragment as the click listener
 * and fills the fields from stored preferences. Submit checks the two names, then hands the field
 * values, the stored USER_ID and the notification flag to AccountUpdateAsyncTask, which reports
 * back through onResumeAccountUpdate. The back and change-password buttons leave the screen,
 * through the activity or through the parent container fragment.
 */
package com.zalvevel.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;

public class AccountUpdate extends Fragment implements View.OnClickListener {

	private EditText address, city, country, zip, fName, lName;
	private TextView header;
	private Button submit, back,changePassword;
	/**
	 * A new dialog is made on each submit and handed to the task, which shows it before the
	 * request and dismisses it afterwards.
	 */
	private ProgressDialog progressDialog;
	private RadioGroup radioSexGroup;
	private ToggleButton toggleButton;
	private RadioButton radioSexButton,radioMale,radioFemale;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout is attached by the fragment framework and not
		// here.
		return inflater.inflate(R.layout.accountupdatechange, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are looked up here rather than in onCreateView, because getView() returns the
		// inflated layout only after onCreateView has returned.
		initView();

	}

	private void initView() {
		fName = (EditText) getView().findViewById(R.id.accountupdate_fname);
		lName = (EditText) getView().findViewById(R.id.accountupdate_lname);
		address = (EditText) getView().findViewById(R.id.accountupdate_address);
		city = (EditText) getView().findViewById(R.id.accountupdate_city);
		country = (EditText) getView().findViewById(R.id.accountupdate_state);
		zip = (EditText) getView().findViewById(R.id.accountupdate_zip);
		header = (TextView) getView().findViewById(
				R.id.accountupdate_topbar_text);
		submit = (Button) getView().findViewById(R.id.accountupdate_submit);

		back = (Button) getView().findViewById(
				R.id.accountupdate_back);
		
		changePassword=(Button)getView().findViewById(R.id.accountupdate_changepassword);
		
		radioSexGroup=(RadioGroup)getView().findViewById(R.id.accountupdate_radioSex);
		toggleButton = (ToggleButton) getView().findViewById(R.id.accountupdate_toggleButton);

		// Submit repeats this lookup before using radioSexButton, so this early value is always
		// replaced before it is read.
		int selectedId = radioSexGroup.getCheckedRadioButtonId();

		// find the radiobutton by returned id
		 radioSexButton = (RadioButton) getView().findViewById(selectedId);
		 radioMale=(RadioButton) getView().findViewById(R.id.accountupdate_radioMale);
		 radioFemale=(RadioButton)getView().findViewById(R.id.accountupdate_radioFemale);
		 
		submit.setOnClickListener(this);
		back.setOnClickListener(this);
		changePassword.setOnClickListener(this);
		
		// Only the header gets the custom font; the other views keep the layout's typeface.
		setFont(header);
		// Must run after the lookups above, since it writes into those view fields.
		updateUI();

	}

	private void updateUI() {

		// Each field is filled only when its preference is non-empty, so a missing or empty value
		// keeps whatever text or hint the layout gives.
		if (!PreferenceConnector.readString(getActivity(), "ADDRESS1", "")
				.equals("")) {
			address.setText(PreferenceConnector.readString(getActivity(),
					"ADDRESS1", ""));
		}
		if (!PreferenceConnector.readString(getActivity(), "CITY", "").equals("")) {
			city.setText(PreferenceConnector.readString(getActivity(), "CITY", ""));
		}
		// The country field (layout id accountupdate_state) shows the stored COUNTRY value, and
		// onClick sends it back as the country parameter.
		if (!PreferenceConnector.readString(getActivity(), "COUNTRY", "")
				.equals("")) {
			country.setText(PreferenceConnector.readString(getActivity(),
					"COUNTRY", ""));
		}
		if (!PreferenceConnector.readString(getActivity(), "ZIPCODE", "")
				.equals("")) {
			zip.setText(PreferenceConnector.readString(getActivity(), "ZIPCODE",
					""));
		}

		if (!PreferenceConnector.readString(getActivity(), "FIRSTNAME", "")
				.equals("")) {
			fName.setText(PreferenceConnector.readString(getActivity(),
					"FIRSTNAME", ""));
		}
		if (!PreferenceConnector.readString(getActivity(), "LASTNAME", "")
				.equals("")) {
			lName.setText(PreferenceConnector.readString(getActivity(),
					"LASTNAME", ""));
		}
		// Exactly two spellings match each gender; for example "MALE" checks neither button and
		// the group keeps its layout default.
		if (PreferenceConnector.readString(getActivity(), "GENDER", "").equals(
				"Male")
				|| PreferenceConnector.readString(getActivity(), "GENDER", "")
						.equals("male")) {
			radioMale.setChecked(true);
		}
		if (PreferenceConnector.readString(getActivity(), "GENDER", "").equals(
				"Female")
				|| PreferenceConnector.readString(getActivity(), "GENDER", "")
						.equals("female")) {
			radioFemale.setChecked(true);
		}
		// Only "0" or "1" changes the toggle; any other stored value leaves it as inflated.
		if (PreferenceConnector.readString(getActivity(), "EMAILNOTIFY", "")
				.equals("0")) {
			toggleButton.setChecked(false);
		}
		if (PreferenceConnector.readString(getActivity(), "EMAILNOTIFY", "")
				.equals("1")) {
			toggleButton.setChecked(true);
		}
	}

	/***
	 * This method change the font of given textviews
	 * 
	 * @param txtview
	 */
	private void setFont(TextView txtview) {
		// The font is loaded from the app's assets on every call; it is called once, from
		// initView.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
				"BRLNSDB_1.TTF");
		txtview.setTypeface(font);
	}

	/***
	 * This method will open a fragment
	 * 
	 * @param frag
	 * @param isBackstack
	 */
	private void replaceFragment(Fragment frag, boolean isBackstack) {
		((BaseContainerFragment) this.getParentFragment()).replaceFragment(
				frag, isBackstack);
	}

	/**
	 * Callback from AccountUpdateAsyncTask with its message and status. Any status but "Success",
	 * also the empty one of a network or parse error, shows the message without a title.
	 */
	void onResumeAccountUpdate(String message, final String status) {

		// One dialog serves both outcomes; its Ok handler checks the captured status to decide
		// whether to navigate.
		AlertDialog ad = new AlertDialog.Builder(getActivity())
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// On success, Ok replaces this screen with Accounts without adding
								// to the back stack, so back does not return to the submitted
								// form.
								if (status.equals("Success")) {
									Fragment frag = new Accounts();
									if (frag != null) {
										replaceFragment(frag, false);
									}

								}
								dialog.dismiss();
							}
						}).create();
		
		if (!status.equals("Success")) {
			ad.setMessage(message);
			ad.show();
		} else if (status.equals("Success")) {
			// Only the success case gets a title, taken from the string resources.
			ad.setTitle(getResources().getString(R.string.success));
			ad.setMessage(message);
			ad.show();
		}
	}

	/****
	 * OnClick listener
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accountupdate_submit:// submit button clicked
			// hiding the soft keyboard
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(fName.getWindowToken(), 0);
			
			// The selection is read again at click time because the user may have changed it since
			// initView.
			int selectedId = radioSexGroup.getCheckedRadioButtonId(); 
			
		    radioSexButton = (RadioButton) getView().findViewById(selectedId);
			

			// The flag comes from the toggle's displayed label, not its checked state: "ON" or
			// "On" gives "1", any other label such as "OFF" gives "0".
			String toggleText = toggleButton.getText().toString();
			String emailNotifier="";
			if(toggleText.equals("ON")|| toggleText.equals("On"))
			{
				emailNotifier="1";
				
			}
			else
			{
				emailNotifier="0";
			}
			progressDialog = new ProgressDialog(getActivity());
			// validation returns true when a name is blank, so the request runs only when it
			// returns false. The gender sent is the label text of the checked radio button.
			if (!validation(fName.getText().toString(), lName.getText()
					.toString())) {
				// address2 is always sent as an empty string. The USER_ID preference identifies
				// the account, and the country field fills the country argument.
				AccountUpdateAsyncTask task = new AccountUpdateAsyncTask(this,
						progressDialog, PreferenceConnector.readString(
								getActivity(), "USER_ID", ""), address
								.getText().toString(), "", city.getText()
								.toString(), country.getText().toString(), zip
								.getText().toString(), fName.getText()
								.toString(), lName.getText().toString(),emailNotifier,radioSexButton.getText().toString());
				task.execute();
			}

			break;

		case R.id.accountupdate_back:// back button clicked
			imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before leaving, the same as on submit.
			imm.hideSoftInputFromWindow(fName.getWindowToken(), 0);
			goBack();

			break;
			
		case R.id.accountupdate_changepassword :// change password button clicked
				 Fragment frag = new ChangePassword();
		         if (frag != null) {
		               // Unlike the success path, ChangePassword is added to the back stack, so
		               // back returns to this form.
		               replaceFragment(frag, true);
		         }

			break;

		}

	}

	/*****
	 * This method will show error if any user enter empty field
	 ****/
	private boolean validation(String fName, String lName) {

		// true means the input is invalid, which is the opposite of what the method name might
		// suggest.
		boolean failed = false;

		AlertDialog errorDialog = new AlertDialog.Builder(
				getActivity())
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								dialog.dismiss();
							}
						}).create();
		// Trimming makes whitespace-only names count as empty. The first name is checked first, so
		// at most one dialog shows: with both blank, only the enter_fName message appears.
		if (fName.trim().equals("")) {
			failed = true;
			errorDialog.setMessage(getResources().getString(
					R.string.enter_fName));
			errorDialog.show();
		} else if (lName.trim().equals("")) {
			failed = true;
			errorDialog.setMessage(getResources().getString(
					R.string.enter_lName));
			errorDialog.show();
		}
		return failed;
	}

	/***
	 * This method calls the onBackPressed() method of the hosting activity
	 */
	private void goBack() {
		// Delegates to the activity's own back handling instead of popping a fragment here.
		getActivity().onBackPressed();
	}
}
