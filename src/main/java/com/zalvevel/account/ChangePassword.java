/*
 * A fragment screen for changing the password: it reads the current, new and confirmed passwords
 * and, on the change button, hides the keyboard and runs validation. Validation shows only the
 * first rule that fails, in a dialog. If every rule passes, a ChangePasswordAsyncTask is started
 * with the stored USER_ID. That task calls back onResumeChangePassword with the server's message
 * and status. Only after a "Success" reply is confirmed with Ok does the parent
 * BaseContainerFragment swap in the Accounts screen. The back button hides the keyboard and hands
 * off to the activity's back handling.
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
import android.widget.TextView;

import com.zalvevel.BaseContainerFragment;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;

/**
 * this class for showing current password ,new password and confirm password to change.
 **/

public class ChangePassword extends Fragment implements View.OnClickListener {

    /**
     * Besides holding input, this field supplies the window token used to hide the keyboard in
     * both button cases of onClick.
     */
    private EditText currentPassword;
    private EditText newPassword;
    private EditText confirmNewPassword;
    private TextView header;
    private Button back;
    private Button changePassword;
    /**
     * A new dialog is made for each submit and handed to the task, which shows it and dismisses
     * it.
     */
    private ProgressDialog progressDialog;

    // inflate the change password layout.
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.changepassword, null);

    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView because getView() only returns the
        // inflated layout after onCreateView has returned.
        initView();
    }

    private void initView() {
        currentPassword = (EditText) getView().findViewById(R.id.currentpassword);
        newPassword = (EditText) getView().findViewById(R.id.newpassword);
        confirmNewPassword = (EditText) getView().findViewById(R.id.confirm_newpassword);
        header = (TextView) getView().findViewById(R.id.changepassword_topbar_text);
        back = (Button) getView().findViewById(R.id.changepassword_back);
        changePassword = (Button) getView().findViewById(R.id.changepassword);

        // Both buttons share this fragment's onClick, which tells them apart by view id.
        back.setOnClickListener(this);
        changePassword.setOnClickListener(this);
        setFont(header);
    }

    // set custom font for the text view
    private void setFont(TextView view) {
        // The typeface is loaded from the app's assets on each call, so the named file must be
        // present there.
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
                "BRLNSDB_1.TTF");
        view.setTypeface(face);
    }

    /*
    * change fragment.
    */

    private void replaceFragment(Fragment frag, boolean addToBackStack) {
        ((BaseContainerFragment) getParentFragment()).replaceFragment(frag,
                addToBackStack);
    }

    /*
    * display message from server by making dialog box and after the message fragment changes.
    */
    void onResumeChangePassword(String message, final String status) {
        // Handles the server reply. Any status but "Success", including the empty string the task
        // leaves when the request or parsing fails, shows the message and stays on this screen.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Navigation waits for the user to press Ok, so the success message is
                        // read before this screen is replaced; false is passed as addToBackStack.
                        if (status.equals("Success")) {
                            Fragment frag = new Accounts();
                            if (frag != null) {
                                replaceFragment(frag, false);
                            }
                        }
                        dialog.dismiss();
                    }
                }).create();
        // Both branches set the message and show the dialog, but only success adds a title; for
        // example, status "Failure" shows the server message with no title.
        if (!status.equals("Success")) {
            alertDialog.setMessage(message);
            alertDialog.show();
        } else if (status.equals("Success")) {
            alertDialog
                    .setTitle(getResources().getString(R.string.success));
            alertDialog.setMessage(message);
            alertDialog.show();
        }
    }

    // change password methods which perform task on click event.
    public void onClick(View v) {
        // Buttons are dispatched by view id; any other id falls through to default and does
        // nothing.
        switch (v.getId()) {
            case R.id.changepassword_back:
                InputMethodManager imm2 = (InputMethodManager) this
                        .getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(currentPassword.getWindowToken(), 0);
                goBack();
                break;
            case R.id.changepassword:
                InputMethodManager imm3 = (InputMethodManager) this
                        .getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                imm3.hideSoftInputFromWindow(currentPassword.getWindowToken(), 0);
                // validation returns true when a rule fails, so the task starts only when it
                // returns false; the field texts are read again to build the task.
                if (!validation(currentPassword.getText()
                                .toString(), newPassword.getText().toString(),
                        confirmNewPassword.getText().toString())) {
                    progressDialog = new ProgressDialog(getActivity());
                    // USER_ID defaults to "" when nothing is stored, and that value is passed on
                    // as is.
                    new ChangePasswordAsyncTask(ChangePassword.this,
                            progressDialog, PreferenceConnector.readString(
                            getActivity(), "USER_ID", ""),
                            currentPassword.getText().toString(),
                            newPassword.getText().toString()).execute();
                }
                break;

            default:
                break;
        }

    }
    // validations methods to check old password,and new password matching and both should be unlike.
    private boolean validation(String currentpassword, String newpassword,
                               String confirmpassword) {

        // Rules are checked in order and only the first failure is shown. The current password
        // fails only if it is blank after trimming. New and confirm fail if empty or starting with
        // a space: " abc" fails, "abc " passes. They must then match each other and differ from
        // the current one; for example, current "x1" with new and confirm both "x1" gives the
        // same_password message.
        boolean failed = false;
        AlertDialog errorDialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();
        if (currentpassword.trim().equals("")) {
            failed = true;
            errorDialog.setMessage(getResources().getString(R.string.enter_current_password));
            errorDialog.show();
        } else if (newpassword.equals("") || newpassword.charAt(0) == ' ') {
            failed = true;
            errorDialog.setMessage(getResources().getString(R.string.enter_new_password));
            errorDialog.show();
        } else if (confirmpassword.equals("")
                || confirmpassword.charAt(0) == ' ') {
            failed = true;
            errorDialog.setMessage(getResources().getString(R.string.enter_confirm_new_password));
            errorDialog.show();
        } else if(!newpassword.equals(confirmpassword)) {
            failed = true;
            errorDialog.setMessage(getResources().getString(R.string.new_password_not_matches));
            errorDialog.show();
        } else if(currentpassword.equals(newpassword)) {
            failed = true;
            errorDialog.setMessage(getResources().getString(R.string.same_password));
            errorDialog.show();
        } else {
            // false here means every check passed, which lets onClick start the request.
            failed = false;
        }
        return failed;

    }

    // on button backpress
    private void goBack() {
        // Back is delegated to the activity, so whatever the activity does on a back press applies
        // here too.
        this.getActivity().onBackPressed();
    }

}
