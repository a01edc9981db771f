/*
 * Shows one of three lists in a single ListView: rewards, raffles or gift cards, each in a "store"
 * listing or a "history" listing. Clicks, resumes and dialog buttons start async tasks, and those
 * tasks call back into the onResume... and onRedeem... methods, which replace the list's adapter
 * with the new results. Two string fields, segment and selection, record which list is shown, and
 * onItemClick uses them with the stored USER_ID to decide what a tap does. Gift cards are loaded
 * into gyftHandlerList, sorted, and shown through dupligyftHandlerList, which the search box
 * filters. Raffle taps fetch the user's tickets and open a ticket dialog; sending selected tickets
 * redeems them for that raffle.
 */
package com.zalvevel.redeem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvevel.AllBaseFragment;
import com.zalvevel.BaseContainerFragment;
import com.zalvevel.Constant;
import com.zalvevel.GetPointsAsyncTask;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;
import com.zalvevel.account.AccountUpdateAsyncTask;
import com.zalvevel.interfaces.DataToFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Rewards Fragment have rewards listing and  gift cards listing.
 * 
 */
public class RewardsFragment extends AllBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DataToFragment {
	private SegmentedRadioGroup segmentedRadioGroup,segmentImg;
	private ListView listView;
	private Button redeemHistory, redeemStore;
	private ArrayList<RedeemHandler> redeemhandlerList;
	private ArrayList<GyftHandler> gyftHandlerList ;
	private RedeemAdapter redeemAdapter;
	private GyftAdapter gyftAdapter;
	private RedeemHandler redeemHandler;
	private TextView missionPoints, timerText, redeemTopBarText;
	/**
	 * Either "store" or "history". It picks the listing the history and store buttons load, and it
	 * is passed to the gift card adapter. onItemClick reads it to choose between buying a card and
	 * opening the card's page.
	 */
	private String selection = "";
	private RelativeLayout searchList_layout;
	private EditText searchList;
	private RadioButton radioRaffles, radioRewards, radioGyft;
	private GyftHandler gyftHandler;
	private ProgressDialog progressDialog;
	/**
	 * Changed only by the three segment radio buttons. It must be "Raffles", "Rewards" or "Gyft"
	 * exactly, because every branch in onResume and onItemClick compares with equals.
	 */
	private String segment = "Rewards";
	private ImageView timerImage;

	private ArrayList <RafflesHandler> rafflesHandlerList;
	private ArrayList <MyRafflesHandler> myrafflesHandlerList;
	/**
	 * Row index saved by onItemClick before GetMyRafflesAsyncTask starts. onResumegetMyRaffles
	 * reads it later to pick the raffle from rafflesHandlerList.
	 */
	private int rafflePosition;
	private RafflesHandler rafflesHandler;
	private RafflesAdapter rafflesAdapter;
	/**
	 * The gift cards the ListView actually shows, either all of them or the search matches.
	 * onItemClick indexes into this list, not gyftHandlerList, so row positions line up with what
	 * is on screen.
	 */
	private ArrayList<GyftHandler> dupligyftHandlerList = new ArrayList<GyftHandler>();
	/**
	 * Backing list for the placeholder ArrayAdapter that blanks the ListView.
	 */
	private ArrayList<String> emptyList = new ArrayList<String>();
	private RaffleTicketAdapter raffleTicketAdapter;
	/**
	 * The ticket dialog that showTicketDialog opens. Its back and send listeners read this field
	 * when clicked, so the field must hold the current dialog by then.
	 */
	private AlertDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout is inflated with no parent, so the container's layout params are not applied
		// to the root view.
		return inflater.inflate(R.layout.parentclass, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are looked up from here on because getView() only returns the inflated layout once
		// onCreateView has run.
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		// The segment image group gets this fragment as its click listener, but onClick acts only
		// on the history, store and three radio button ids. A click on it therefore does nothing.
		segmentImg = (SegmentedRadioGroup)getView(). findViewById(R.id.segment_img);
		segmentImg.setOnClickListener(this);
		progressDialog = new ProgressDialog(getActivity());
		redeemhandlerList = new ArrayList<RedeemHandler>();
		// Both lists start empty, so refreshList and the adapters never see null before the first
		// async result arrives.
		gyftHandlerList = new ArrayList<GyftHandler>();
		// Set selection to page for free reward listing
		selection = "store";
		
		listView = (ListView) getView().findViewById(R.id.redeem_listView);
		redeemHistory = (Button) getView().findViewById(R.id.redeem_history);
		redeemStore = (Button) getView().findViewById(R.id.redeem_store);
		timerText = (TextView) getView().findViewById(R.id.redeem_timer_text);
		missionPoints = (TextView)getView(). findViewById(R.id.redeempoints);
		redeemTopBarText = (TextView) getView().findViewById(R.id.redeem_topbar_text);
		timerImage = (ImageView)getView().findViewById(R.id.redeem_timer_image);
		searchList = (EditText) getView().findViewById(R.id.searchList);
		searchList_layout = (RelativeLayout) getView().findViewById(R.id.searchList_layout);
		radioRaffles = (RadioButton) getView().findViewById(R.id.button_one);
		radioRewards = (RadioButton) getView().findViewById(R.id.button_two);
		radioGyft = (RadioButton) getView().findViewById(R.id.button_three);
		radioRaffles.setOnClickListener(this);
		radioRewards.setOnClickListener(this);
		radioGyft.setOnClickListener(this);
		redeemHistory.setOnClickListener(this);
		redeemStore.setOnClickListener(this);
	
		listView.setOnItemClickListener(this);
		// The rewards button starts checked to match the initial segment value of "Rewards".
		radioRewards.setChecked(true);
		// The timer views are hidden when the stored flag is false or missing. passDataToFragment
		// still sets the timer text while they are hidden.
		boolean isRunningService = PreferenceConnector.readBoolean(
				getActivity(), "isRunningService", false);
		if (!isRunningService) {
			timerText.setVisibility(View.GONE);
			timerImage.setVisibility(View.GONE);
		}
		setFont(missionPoints);
		setFont(redeemTopBarText);
		setFont(timerText);
		searchList.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start,
					int before, int count) {

				// Filters the gift cards on every keystroke, so the list follows the search box as
				// the user types.
				refreshList(text.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Filters the gift card list by merchant name and shows the matches.
	 * 
	 * @param query
	 */

	private void refreshList(String query) {
		// The shown list is rebuilt from the full gyftHandlerList each time, so deleting
		// characters brings back cards an earlier query had hidden.
		dupligyftHandlerList.clear();
		for (int i=0;i<gyftHandlerList.size();i++){
			// Case-insensitive substring match on the merchant name. An empty query matches every
			// card, because contains("") is true. For example, query "shop" keeps "Book Shop" and
			// drops "Cafe".
			if (gyftHandlerList.get(i).getmerchant_name().toLowerCase().contains(query.toLowerCase())){
				dupligyftHandlerList.add(gyftHandlerList.get(i));
			}
		}
		// One adapter over the matches, also when nothing matches, so no old rows stay on screen.
		gyftAdapter = new GyftAdapter(getActivity(),
			R.layout.missionsadapter, dupligyftHandlerList,selection);
		// The adapter gets the current selection, so a search made in history mode keeps history
		// rows.
		listView.setAdapter(gyftAdapter);	
	}

	
	/**
	 * Clears the list by setting an adapter over emptyList. Nothing in this class adds to
	 * that list.
	 */
	public void clearList(){
		// A new adapter over the empty list replaces any rewards, raffles or gift card adapter, so
		// old rows leave the screen before a new load finishes.
		ArrayAdapter<String> customAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,emptyList);
		listView.setAdapter(customAdapter);	

	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// segment is the selected one, "Raffles", "Rewards" or "Gyft". The page reloads for
		// that segment on every resume, in store mode (not history). It starts as "Rewards" to
		// match radioRewards being checked.
		selection = "store";
		// The four segment blocks below are separate ifs on the segment value. Exactly one of them
		// runs, because the two Rewards blocks differ only in whether USER_ID is empty.
		if(segment.equals("Raffles")){
			searchList_layout.setVisibility(View.GONE);
			redeemHistory.setVisibility(View.GONE);
			redeemStore.setVisibility(View.GONE);
			redeemTopBarText.setText("Raffles");
			// Raffles need a logged-in user. Without a USER_ID only an alert is shown, and the
			// list keeps whatever adapter it had.
			if (!PreferenceConnector.readString(getActivity(), "USER_ID", "").equals("")) {
				GetRafflesAsyncTask getRafflesAsyncTask = new GetRafflesAsyncTask(
						RewardsFragment.this, progressDialog, PreferenceConnector
						.readString(getActivity(),
								"USER_ID", ""),Constant.deviceId);
				getRafflesAsyncTask.execute();
			} 
			else {
				showDialog(getResources().getString(R.string.raffles_alert));
			}
		}
		// Logged-out rewards: the store list still loads, with an empty user id, and both the
		// history and store buttons stay hidden.
		if ((segment.equals("Rewards") && PreferenceConnector.readString(
				getActivity(), "USER_ID", "").equals(""))) {
			searchList_layout.setVisibility(View.GONE);
			redeemTopBarText.setText("Rewards");
			redeemHistory.setVisibility(View.GONE);
			redeemStore.setVisibility(View.GONE);
			RedeemAsyncTask redeemAsyncTask = new RedeemAsyncTask(
					RewardsFragment.this, progressDialog, "store", PreferenceConnector
							.readString(getActivity(),
									"USER_ID", ""),Constant.deviceId);
			redeemAsyncTask.execute();

		}
		// Logged-in rewards: the history button is shown and the store list is loaded with the
		// user's id.
		if ((!PreferenceConnector.readString(getActivity(),
				"USER_ID", "").equals("") && segment
				.equals("Rewards") )) {
			searchList_layout.setVisibility(View.GONE);
			redeemTopBarText.setText("Rewards");
			RedeemAsyncTask redeemAsyncTask;
			if (PreferenceConnector.readString(getActivity(),
					"USER_ID", "").equals("")) {
				redeemHistory.setVisibility(View.GONE);
				redeemStore.setVisibility(View.VISIBLE);

			} else {
				redeemHistory.setVisibility(View.VISIBLE);
				redeemStore.setVisibility(View.GONE);

			}

			redeemAsyncTask = new RedeemAsyncTask(
					RewardsFragment.this, progressDialog, "store", PreferenceConnector
							.readString(getActivity(),
									"USER_ID", ""),Constant.deviceId);
			redeemAsyncTask.execute();

		}

		// The gift card search box is visible only in this segment. The list is blanked first, so
		// cards from an earlier load do not show until GyftAsyncTask returns.
		if (segment.equals("Gyft")) {
			searchList_layout.setVisibility(View.VISIBLE);
			redeemTopBarText.setText("Giftcards");
			if (PreferenceConnector.readString(getActivity(),
					"USER_ID", "").equals("")) {
				redeemHistory.setVisibility(View.GONE);
				redeemStore.setVisibility(View.GONE);
			}

			else {
				redeemHistory.setVisibility(View.VISIBLE);
				redeemStore.setVisibility(View.GONE);

			}
			listView.invalidateViews();
			clearList();


			GyftAsyncTask gyftAsyncTask = new GyftAsyncTask(
					RewardsFragment.this, progressDialog, "store", PreferenceConnector
							.readString(getActivity(),
									"USER_ID", ""),Constant.deviceId);
			gyftAsyncTask.execute();

		}
		// The cached point total is shown at once and then refreshed by GetPointsAsyncTask. When
		// nothing is cached, "0" is shown and no refresh is started.
		if (!PreferenceConnector.readString(getActivity(),
				"POINTS", "").equals("")) {
			missionPoints.setText(PreferenceConnector.readString(getActivity(),
					"POINTS", ""));
			// GetPointsAsyncTask gets the activity, not this fragment. Its result reaches this
			// screen only through the stored POINTS value, which later callbacks copy into
			// missionPoints.
			GetPointsAsyncTask getPointsAsyncTask = new GetPointsAsyncTask(
					getActivity(), PreferenceConnector.readString(getActivity(),
							"USER_ID", ""),Constant.deviceId);
			getPointsAsyncTask.execute();

		} else {
			missionPoints.setText("0");
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Method to show dialog
	 * 
	 * @param msg
	 */
	private void showDialog(String msg) {
		// A message dialog with one OK button that only dismisses it.
		AlertDialog ad = new AlertDialog.Builder(getActivity())
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();
		ad.setMessage(msg);
		ad.show();
	}

	/**
	 * Method to set font.
	 */
	private void setFont(TextView textView) {
		// The typeface is loaded from the assets again on every call.
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "BRLNSDB_1.TTF");
		textView.setTypeface(face);
	}


	/**
	 * Method to handle response of RedeemAsyncTask
	 * 
	 * @param msg
	 * @param status
	 */
	void onResumegetRedeem(final String msg, String status, ArrayList<RedeemHandler> arraylist, RedeemHandler lastItem) {
		// The stored POINTS value is copied into the header on each rewards result, so an update
		// written while the task ran shows up here.
		missionPoints.setText(PreferenceConnector.readString(getActivity(), "POINTS", ""));
		// An empty result blanks the list. If the status is not "Failure", the else branch below
		// then sets a rewards adapter over that empty list as well.
		if(arraylist.size() == 0){
			clearList();

		}
		// The status is compared with the exact string "Failure"; any other value, including
		// null-free unexpected text, is treated as success and shown as a list.
		if (status.equals("Failure")) {
			AlertDialog ad = new AlertDialog.Builder(getActivity())
			.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Only this exact server message makes OK reload the store rewards and
							// show the history button. Any other failure message just closes the
							// dialog.
							if (msg
									.equals("User does not redeemed any reward!")) {
								RedeemAsyncTask redeemAsyncTask;
								redeemAsyncTask = new RedeemAsyncTask(
										RewardsFragment.this, progressDialog,
										"store", PreferenceConnector.readString(getActivity(),
												"USER_ID", ""),Constant.deviceId);
								redeemAsyncTask.execute();
								redeemHistory.setVisibility(View.VISIBLE);
								redeemStore.setVisibility(View.GONE);

							}
							dialog.dismiss();
						}
					}).create();
			ad.setMessage(msg);
			ad.show();
		}
		else{
			// The existing list object is cleared and refilled, so redeemhandlerList keeps the
			// same object that onItemClick indexes into.
			redeemhandlerList.clear();
			redeemhandlerList.addAll(arraylist);
			redeemAdapter = new RedeemAdapter(getActivity(), R.layout.missionsadapter, redeemhandlerList);
			listView.setAdapter(redeemAdapter);
		}
	}

	/**
	 * Method to handle response of GyftAsyncTask
	 * 
	 * @param cards
	 * @param lastItem
	 * @param operation
	 */
	void onResumegetGyft(ArrayList<GyftHandler> cards,
			GyftHandler lastItem, final String operation) {
		// With no cards, gyftHandlerList and dupligyftHandlerList keep their old contents even
		// though the screen is blanked, so the search box can bring earlier cards back.
		if (cards.size() == 0) {
			clearList();

		} else {
			// A new list replaces gyftHandlerList, so refreshList filters the latest result.
			gyftHandlerList = new ArrayList<GyftHandler>();
			gyftHandlerList.addAll(cards);
			// First sort: by merchant name, ignoring case, so "apple" and "Apple" are treated as
			// the same name.
			Collections.sort(gyftHandlerList, new Comparator<GyftHandler>() {
				public int compare(GyftHandler arg0, GyftHandler arg1) {
					return arg0.getmerchant_name().compareToIgnoreCase(
							arg1.getmerchant_name());
				}
			});

			// Second sort: it only orders cards whose names are equal with equals, which is
			// case-sensitive, by opening balance truncated to int. Cards with different names
			// compare as 0.
			Collections.sort(gyftHandlerList, new Comparator<GyftHandler>() {

				@Override
				public int compare(GyftHandler arg0, GyftHandler arg1) {
					int order = 0;

					// Worked example: balances "10.5" and "25" become 10 and 25, so the 10 card
					// comes first. "10.5" and "10.9" both truncate to 10 and compare as 0.
					if (arg0.getmerchant_name().equals(arg1.getmerchant_name())) {

						// A balance that is not a number makes Float.parseFloat throw
						// NumberFormatException while sorting.
						int amount1 = (int) Float.parseFloat(arg0
								.getopening_balance());
						int amount2 = (int) Float.parseFloat(arg1
								.getopening_balance());


						if (amount1 < amount2) {

							order = -1;
						}

						else if (amount1 > amount2) {

							order = 1;
						}
					}
					return order;
				}
			});
			// A new list object is made for the shown cards. The earlier dupligyftHandlerList is
			// dropped, so refreshList and onItemClick use this one from now on.
			dupligyftHandlerList = new ArrayList<GyftHandler>();
			dupligyftHandlerList.addAll(gyftHandlerList);
			gyftAdapter = new GyftAdapter(getActivity(),
					R.layout.missionsadapter, dupligyftHandlerList,operation);
			listView.setAdapter(gyftAdapter);	
		}
	}

	/**
	 * Method to handle response of GetRafflesAsyncTask
	 * 
	 * @param msg
	 * @param status
	 */
	void onResumegetRaffles(final String msg, String status, ArrayList<RafflesHandler> arraylist, RafflesHandler lastItem) {
		// Same "Failure" handling as for rewards. Only the exact "User does not redeemed any
		// reward!" message starts a store RedeemAsyncTask, here with an empty user id.
		if (status.equals("Failure")) {
			AlertDialog ad = new AlertDialog.Builder(getActivity())
			.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (msg
									.equals("User does not redeemed any reward!")) {
								RedeemAsyncTask redeemAsyncTask;
								redeemAsyncTask = new RedeemAsyncTask(
										RewardsFragment.this, progressDialog,
										"store", "",Constant.deviceId);
								redeemAsyncTask.execute();
								redeemHistory.setVisibility(View.VISIBLE);
								redeemStore.setVisibility(View.GONE);

							}
							dialog.dismiss();
						}
					}).create();
			ad.setMessage(msg);
			ad.show();
		}
		else{
			// Each successful load replaces rafflesHandlerList. onResumegetMyRaffles later indexes
			// this list with rafflePosition.
			rafflesHandlerList = new ArrayList<RafflesHandler>();
			rafflesHandlerList.addAll(arraylist);
			rafflesAdapter = new RafflesAdapter(getActivity(), R.layout.missionsadapter, rafflesHandlerList);
			listView.setAdapter(rafflesAdapter);
		}
	}

	/**
	 * Method to handle response of GetRedeemAsyncTask, which redeems one reward
	 * 
	 * @param msg
	 * @param status
	 */
	void onRedeemReward(final String msg, final String status) {
		// The header is refreshed from the stored POINTS value so that the cost of the redemption
		// shows right away.
		missionPoints.setText(PreferenceConnector.readString(getActivity(), "POINTS", ""));

		AlertDialog ad = new AlertDialog.Builder(getActivity())
		.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

						// After a successful redemption, OK asks for shipping details if any of
						// the four address preferences is empty. Otherwise, and after any failure,
						// it reloads the store rewards.
						if (status.equals("Success")) {

							// The same four-field check is made again below to choose the message
							// text. Both checks read the preferences at different moments, so they
							// agree only if nothing writes them while the dialog is open.
							if (PreferenceConnector.readString(
									getActivity(), "ADDRESS1", "").equals("")
									|| PreferenceConnector.readString(
											getActivity(), "CITY", "").equals("")
									|| PreferenceConnector.readString(
											getActivity(), "COUNTRY", "").equals("")
									|| PreferenceConnector.readString(
											getActivity(), "ZIPCODE", "").equals("")) {
								addressDialog();
							}

							else {

								RedeemAsyncTask redeemAsyncTask = new RedeemAsyncTask(
										RewardsFragment.this, progressDialog,
										"store", PreferenceConnector.readString(getActivity(),
												"USER_ID", ""),Constant.deviceId);
								redeemAsyncTask.execute();
							}
						} else {
							RedeemAsyncTask redeemAsyncTask = new RedeemAsyncTask(
									RewardsFragment.this, progressDialog,
									"store", PreferenceConnector.readString(getActivity(),
											"USER_ID", ""),Constant.deviceId);
							redeemAsyncTask.execute();
						}
						dialog.dismiss();
					}
				}).create();
		// Example: status "Success" with an empty ZIPCODE gives the server message followed by a
		// blank line and "Please fill your shipping details.".
		if (status.equals("Success")
				&& (PreferenceConnector.readString(getActivity(), "ADDRESS1", "").equals("")
						|| PreferenceConnector.readString(getActivity(), "CITY", "").equals("")
						|| PreferenceConnector.readString(getActivity(), "COUNTRY", "").equals("") || PreferenceConnector
						.readString(getActivity(),
								"ZIPCODE", "")
								.equals(""))) {
			ad.setMessage(msg + "\n\n" + "Please fill your shipping details.");
		} else {
			ad.setMessage(msg);
		}
		ad.show();
	}

	/**
	 * Method to handle the response of AccountUpdateAsyncTask
	 * 
	 * @param msg
	 * @param status
	 */
	public void onResumeAccountUpdate(final String msg, String status) {

		// Clicking OK always reloads the store rewards, whether the account update succeeded or
		// failed.
		AlertDialog ad = new AlertDialog.Builder(getActivity())
		.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

						RedeemAsyncTask redeemAsyncTask = new RedeemAsyncTask(
								RewardsFragment.this, progressDialog, "store",
								PreferenceConnector.readString(getActivity(),
										"USER_ID", ""),Constant.deviceId);
						redeemAsyncTask.execute();
						dialog.dismiss();
					}
				}).create();
		// A status other than "Failure" or "Success" shows no dialog, and then no reload happens.
		if (status.equals("Failure")) {
			ad.setMessage(msg);
			ad.show();
		} else if (status.equals("Success")) {
			ad.setTitle(getResources().getString(R.string.success));
			ad.setMessage(msg);
			ad.show();
		}
	}


	/**
	 * Method of a dialog which will be user to enter shipping information.
	 */
	public void addressDialog() {

		// A plain Dialog built from a custom layout. It is local here, separate from the dialog
		// field used by the ticket dialog.
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.rewardalertdialog);
		dialog.setTitle("Shipping Details");
		// The dialog cannot be cancelled, so it closes only through a submit that passes
		// validation.
		dialog.setCancelable(false);
		Button submit = (Button) dialog
				.findViewById(R.id.rewardalertdialog_submit);
		final EditText address = (EditText) dialog
				.findViewById(R.id.rewardalertdialog_address);
		final EditText city = (EditText) dialog
				.findViewById(R.id.rewardalertdialog_city);
		final EditText state = (EditText) dialog
				.findViewById(R.id.rewardalertdialog_state);
		final EditText zip = (EditText) dialog
				.findViewById(R.id.rewardalertdialog_zip);
		// Fields are pre-filled from the stored profile, so the user fixes only what is missing.
		address.setText(PreferenceConnector.readString(getActivity(), "ADDRESS1", ""));
		city.setText(PreferenceConnector.readString(getActivity(), "CITY", ""));
		// The state field is filled from the COUNTRY preference, the same key onRedeemReward
		// checks.
		state.setText(PreferenceConnector.readString(getActivity(), "COUNTRY", ""));
		zip.setText(PreferenceConnector.readString(getActivity(), "ZIPCODE", ""));
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// On a failed validation the dialog stays open, and validation has already shown
				// the error.
				if (validation(address.getText().toString(), city.getText()
						.toString(), state.getText().toString(), zip.getText().toString())) {

					// The soft keyboard is hidden before the dialog closes so it does not stay
					// over the list.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(address.getWindowToken(), 0);

					AccountUpdateAsyncTask updateAccountAsyncTask = new AccountUpdateAsyncTask(
							RewardsFragment.this,
							progressDialog,
							PreferenceConnector.readString(getActivity(),
									"USER_ID", ""),
									address.getText().toString(), "", city.getText()
									.toString(), state.getText().toString(), zip
									.getText().toString(), PreferenceConnector.readString(getActivity(),
											"FIRSTNAME", ""), PreferenceConnector.readString(getActivity(),
													"LASTNAME", ""), PreferenceConnector.readString(
															getActivity(), "EMAILNOTIFY", ""), PreferenceConnector
															.readString(getActivity(), "GENDER", ""),
															"ParentClass");
					updateAccountAsyncTask.execute();
					// The dialog closes right after the update starts. The result arrives in
					// onResumeAccountUpdate.
					dialog.dismiss();
				}

			}
		});
		dialog.show();

	}

	/**
	 * Method for validation of the edit text added in addressDialog
	 * 
	 * @param address
	 * @param city
	 * @param state
	 * @param zip
	 * @return true if all fields are filled in
	 */
	private boolean validation(String address, String city, String state,
			String zip) {
		// Fields are checked in order: address, city, state, zip. Only the first empty one shows
		// its message. A value of only spaces counts as empty because of trim, for example "  "
		// for the city shows the enter_city message.
		boolean valid = false;
		AlertDialog errorDialog = new AlertDialog.Builder(getActivity())
		.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				}).create();
		if (address.trim().equals("")) {
			errorDialog.setMessage(getResources().getString(R.string.enter_address));
			errorDialog.show();
		} else if (city.trim().equals("")) {
			errorDialog.setMessage(getResources().getString(R.string.enter_city));
			errorDialog.show();
		} else if (state.trim().equals("")) {
			errorDialog.setMessage(getResources().getString(R.string.enter_state));
			errorDialog.show();
		} else if (zip.trim().equals("")) {
			errorDialog.setMessage(getResources().getString(R.string.enter_zip));
			errorDialog.show();
		}

		else {

			valid = true;

		}
		return valid;
	}

	/**
	 * Method to handle response of GetRewardsAsyncTask
	 * 
	 * @param msg
	 * @param status
	 */
	void onResumegetRewards(final String msg, String status, ArrayList<RedeemHandler> arraylist, RedeemHandler lastItem) {
		// Follows the same pattern as onResumegetRedeem, but replaces redeemhandlerList with a new
		// list instead of refilling it, and does not touch the points header.
		if (status.equals("Failure")) {
			AlertDialog ad = new AlertDialog.Builder(getActivity())
			.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (msg
									.equals("User does not redeemed any reward!")) {
								RedeemAsyncTask redeemAsyncTask;
								redeemAsyncTask = new RedeemAsyncTask(
										RewardsFragment.this, progressDialog,
										"store", "",Constant.deviceId);
								redeemAsyncTask.execute();
								redeemHistory.setVisibility(View.VISIBLE);
								redeemStore.setVisibility(View.GONE);

							}
							dialog.dismiss();
						}
					}).create();
			ad.setMessage(msg);
			ad.show();
		}
		else{
			// A new list object, so the positions onItemClick reads belong to this result.
			redeemhandlerList = new ArrayList<RedeemHandler>();
			redeemhandlerList.addAll(arraylist);
			redeemAdapter = new RedeemAdapter(getActivity(), R.layout.missionsadapter, redeemhandlerList);
			listView.setAdapter(redeemAdapter);
		}
	}

	void onRedeemRaffles(final String msg, String status) {

		// Whatever the status, OK reloads the raffle list, so ticket changes show up.
		AlertDialog ad = new AlertDialog.Builder(getActivity())
		.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

							// The reload runs inside the OK handler, so the list refreshes only
							// after the user dismisses the message.
							GetRafflesAsyncTask getRafflesAsyncTask = new GetRafflesAsyncTask(
									RewardsFragment.this, progressDialog, PreferenceConnector
									.readString(getActivity(),"USER_ID", ""),Constant.deviceId);
							getRafflesAsyncTask.execute();

						dialog.dismiss();

					}
				}).create();

		ad.setMessage(msg);
		ad.show();
	}

	void onResumegetMyRaffles(final String msg, String status, ArrayList<MyRafflesHandler> arrayList, MyRafflesHandler myRafflesHandler) {
		// Needs onItemClick to have set rafflePosition and onResumegetRaffles to have filled
		// rafflesHandlerList first. Otherwise get() throws.
		myrafflesHandlerList = new ArrayList<MyRafflesHandler>();
		myrafflesHandlerList.addAll(arrayList);
		// The raffle is looked up again by position, so a raffle list reloaded in between would
		// give the raffle now at that row.
		rafflesHandler = rafflesHandlerList.get(rafflePosition);
		ArrayList<String> availableTickets = new ArrayList<String>();
		ArrayList<String> availableTicketsID = new ArrayList<String>();
		// Every returned entry's tickets are merged into one available list. Example: entries
		// holding tickets [A, B] and [C] give [A, B, C].
		for(int j=0;j<arrayList.size();j++){
			
			MyRafflesHandler myRaffles = arrayList.get(j);
			availableTickets.addAll(myRaffles.getinner_reffle_ticket());
			availableTicketsID.addAll(myRaffles.getinner_raffle_id());
		}
		// The chosen raffle's own ticket list is passed as the consumed tickets, and the merged
		// list as the available ones.
		showTicketDialog(rafflesHandler.getraffle_name(),rafflesHandler.getinner_reffle_ticket(),availableTickets, rafflesHandler.getid());

	}
	
	void onResumeGyftPurchaseCard(final String msg, String status, String balance) {
		// Only a "Success" status updates the balance. The stored POINTS value also changes, and
		// onItemClick reads it for the next affordability check.
		if(status.equals("Success")){
			missionPoints.setText(balance);
			PreferenceConnector.writeString(getActivity(), "POINTS", balance);
		}
		AlertDialog ad = new AlertDialog.Builder(getActivity())
		.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				}).create();

		ad.setMessage(msg);
		ad.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The ids are compared one after another; a click on any other view, such as the segment
		// image group, matches nothing and is ignored.
		if (id == R.id.redeem_history) {

			// To show the page for redeem history
			selection = "history";
			// The list is blanked before the history task starts, so store rows do not stay on
			// screen under the history heading.
			clearList();
			searchList_layout.setVisibility(View.GONE);
			// Any segment other than Rewards loads gift cards here, in the current selection mode.
			if (segment.equals("Rewards")) {

				RedeemAsyncTask redeemAsyncTask = new RedeemAsyncTask(
						RewardsFragment.this, progressDialog, "history", PreferenceConnector
								.readString(getActivity(), "USER_ID",
										""),Constant.deviceId);

				redeemAsyncTask.execute();
			} else {
				searchList_layout.setVisibility(View.VISIBLE);
				GyftAsyncTask gyftAsyncTask = new GyftAsyncTask(
						RewardsFragment.this, progressDialog, selection, 
						PreferenceConnector.readString(getActivity(), "USER_ID",""),Constant.deviceId);
				gyftAsyncTask.execute();
			}

			// The history and store buttons swap, so exactly one of them is visible after the
			// switch.
			redeemHistory.setVisibility(View.GONE);
			redeemStore.setVisibility(View.VISIBLE);

		} else if (id == R.id.redeem_store) {

			// To show the page for free reward listing
			selection = "store";
			searchList_layout.setVisibility(View.GONE);
			clearList();
			// Points are refreshed on the way back to the store, so the header reflects any
			// spending seen in history.
			GetPointsAsyncTask getPointsAsyncTask = new GetPointsAsyncTask(
					getActivity(), PreferenceConnector.readString(getActivity(),
							"USER_ID", ""),Constant.deviceId);
			getPointsAsyncTask.execute();

			// Same split as the history branch: Rewards loads rewards, and any other segment loads
			// gift cards with the search box shown.
			if (segment.equals("Rewards")) {
				RedeemAsyncTask redeemAsyncTask = new RedeemAsyncTask(
						RewardsFragment.this, progressDialog, "store", PreferenceConnector
								.readString(getActivity(), "USER_ID",
										""),Constant.deviceId);

				redeemAsyncTask.execute();
			} else {
				searchList_layout.setVisibility(View.VISIBLE);
				GyftAsyncTask gyftAsyncTask = new GyftAsyncTask(
						RewardsFragment.this, progressDialog, selection, 
						PreferenceConnector.readString(getActivity(), "USER_ID",""),Constant.deviceId);
				gyftAsyncTask.execute();
			}

			// Back in store mode, the history button is shown again and the store button is
			// hidden.
			redeemHistory.setVisibility(View.VISIBLE);
			redeemStore.setVisibility(View.GONE);

		} else if (id == R.id.button_one) {

			// To show the page for raffle listing
			clearList();
			// The segment changes before the login check, so the raffle item handling in
			// onItemClick applies even when logged out.
			segment = "Raffles";
			searchList_layout.setVisibility(View.GONE);
			redeemHistory.setVisibility(View.GONE);
			redeemStore.setVisibility(View.GONE);
			redeemTopBarText.setText("Raffles");
			// Raffles are loaded only for a logged-in user. Otherwise an alert is shown and the
			// list stays blank.
			if (!PreferenceConnector.readString(getActivity(), "USER_ID", "").equals("")) {
				GetRafflesAsyncTask getRafflesAsyncTask = new GetRafflesAsyncTask(
						RewardsFragment.this, progressDialog, PreferenceConnector
						.readString(getActivity(),
								"USER_ID", ""),Constant.deviceId);
				getRafflesAsyncTask.execute();
			} 
			else {
				showDialog(getResources().getString(R.string.raffles_alert));
				// This duplicates clearList, so the list stays empty when logged out.
				ArrayAdapter<String> customAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,emptyList);
				listView.setAdapter(customAdapter);	
			}

		} else if (id == R.id.button_two) {

			// To show the page for reward listing
			clearList();
			// Switching to rewards always returns to the store listing, even if history was shown
			// before.
			segment = "Rewards";
			selection = "store";
			searchList_layout.setVisibility(View.GONE);
			redeemTopBarText.setText("Rewards");
			if (PreferenceConnector.readString(getActivity(),
					"USER_ID", "").equals("")) {
				redeemHistory.setVisibility(View.GONE);
				redeemStore.setVisibility(View.GONE);

			}
			// The two checks are complementary, so exactly one sets the button visibility.
			if (!PreferenceConnector.readString(getActivity(),
					"USER_ID", "").equals("")) {
				redeemHistory.setVisibility(View.VISIBLE);
				redeemStore.setVisibility(View.GONE);

			}

			RedeemAsyncTask redeemAsyncTask = new RedeemAsyncTask(
					RewardsFragment.this, progressDialog, "store", PreferenceConnector
							.readString(getActivity(), "USER_ID",
									""),Constant.deviceId);
			redeemAsyncTask.execute();

		} else if (id == R.id.button_three) {

			// To show the page for Giftcard listing
			segment = "Gyft";
			selection = "store";
			// The search box is shown, but any old query stays in the box until the next keystroke
			// filters the new cards.
			searchList_layout.setVisibility(View.VISIBLE);
			redeemTopBarText.setText("Giftcards");
			if (PreferenceConnector.readString(getActivity(),
					"USER_ID", "").equals("")) {
				redeemHistory.setVisibility(View.GONE);
				redeemStore.setVisibility(View.GONE);

			}
			if (!PreferenceConnector.readString(getActivity(),
					"USER_ID", "").equals("")) {
				redeemHistory.setVisibility(View.VISIBLE);
				redeemStore.setVisibility(View.GONE);

			}
			
			// The list is invalidated and blanked before loading, matching the Gyft branch of
			// onResume.
			listView.invalidateViews();
			clearList();

			
			GyftAsyncTask gyftAsyncTask = new GyftAsyncTask(
					RewardsFragment.this, progressDialog, "store", PreferenceConnector
							.readString(getActivity(),
									"USER_ID", ""),Constant.deviceId);
			gyftAsyncTask.execute();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Launch redeem dialog
		if (!PreferenceConnector.readString(getActivity(),
				"USER_ID", "").equals("")
				&& selection.equals("store") && segment.equals("Rewards") ) {
				// redeemHandler is a field, and the Yes callback reads it when clicked. The
				// positions match redeemhandlerList only while the rewards adapter is the one on
				// screen.
				redeemHandler = redeemhandlerList.get(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setCancelable(true);

				builder.setMessage("Do you want to redeem this reward?");

				// Yes starts GetRedeemAsyncTask for this reward, and its result arrives in
				// onRedeemReward. No does nothing beyond closing the dialog.
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						GetRedeemAsyncTask redeemAsyncTask = new GetRedeemAsyncTask(
								RewardsFragment.this, progressDialog,
								redeemHandler.getid(),
								PreferenceConnector.readString(getActivity(),
										"USER_ID", ""),Constant.deviceId);
						redeemAsyncTask.execute();
					}
				});

				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}

				});

				builder.show();
		}

		// Logged-out taps on store rewards only show the alert; no redemption is possible without
		// a USER_ID.
		if (PreferenceConnector.readString(getActivity(),
				"USER_ID", "").equals("")
				&& selection.equals("store") && segment.equals("Rewards")) {
			Constant.showDialog(getResources().getString(R.string.reward_alert),getActivity());
		}

		// The checks below are independent ifs, so each tap is matched against the segment and
		// login state separately.
		if (PreferenceConnector.readString(getActivity(),
				"USER_ID", "").equals("")
				&& segment.equals("Raffles")) {
			Constant.showDialog(getResources().getString(R.string.raffles_alert),getActivity());
		}

		// A logged-in raffle tap records the row and fetches the user's tickets. The ticket dialog
		// opens from onResumegetMyRaffles.
		if (!PreferenceConnector.readString(getActivity(),
				"USER_ID", "").equals("") && segment.equals("Raffles")) {
			rafflePosition = position;
			GetMyRafflesAsyncTask getMyRafflesAsyncTask = new GetMyRafflesAsyncTask (RewardsFragment.this, progressDialog, PreferenceConnector
					.readString(getActivity(),"USER_ID", ""),Constant.deviceId,"ParentClass");
			getMyRafflesAsyncTask.execute();
		}
		
		// Logged-out gift card taps show an alert whichever mode is active.
		if (PreferenceConnector.readString(getActivity(),
				"USER_ID", "").equals("") && segment.equals("Gyft")) {
			Constant.showDialog(getResources().getString(R.string.gift_alert),getActivity());
		}
		else if (!PreferenceConnector.readString(getActivity(),
				"USER_ID", "").equals("") && segment.equals("Gyft")) {
			// The list shows the (possibly filtered) duplicate list
			gyftHandler = dupligyftHandlerList.get(position);
			// In store mode a tap means buying the card; in history mode it opens the card's
			// redirect link.
			if(selection.equals("store")){

			// Cost in points is the card's opening balance times CONVERSION, which defaults to
			// 100. Example: balance "25.0" times 100 is 2500.0. A non-numeric balance or
			// CONVERSION throws NumberFormatException.
			final float purchaseAmount_Points = (Float.valueOf(gyftHandler.getopening_balance()))*(Integer.parseInt(PreferenceConnector.readString(getActivity(),
					"CONVERSION", "100")));
			// With no stored points the user has 0. It is reached only while USER_ID is set.
			final int userPoints = Integer.valueOf(PreferenceConnector.readString(getActivity(),
					"POINTS", "0"));
			// Only the status "1" may buy. Any other value, including a missing one, shows the
			// invalid-status alert.
			final String userStatus = PreferenceConnector.readString(getActivity(),
					"USER_STATUS", "");
			if(Constant.debug){
				System.out.println("ZalveVel - ParentClass - userStatus - "+userStatus);	
			}
			
			// Worked check: cost 2500.0 truncates to 2500, so POINTS "2500" or "3000" is allowed
			// and "2499" shows the not-enough-points alert.
			if(userStatus.equals("1")){
				// A user whose points equal the cost may buy. The cost is truncated to int before comparing.
				if((int)purchaseAmount_Points<=userPoints){
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setCancelable(true);

					builder.setMessage("Do you want to purchase this gift card?");

					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// gyftHandler is a field read when Yes is clicked, so it is the last
							// card tapped. The result arrives in onResumeGyftPurchaseCard.
							GyftPurchaseAsyncTask gyftPurchaseAsyncTask = new GyftPurchaseAsyncTask (RewardsFragment.this, progressDialog, gyftHandler.getid(),
									gyftHandler.getmerchant_id(), gyftHandler.getmerchant_name(),
									gyftHandler.getcover_image_url_hd(), gyftHandler.getopening_balance(),
									PreferenceConnector
									.readString(getActivity(),"USER_EMAIL", ""),gyftHandler.getcard_currency_code(),
									PreferenceConnector.readString(getActivity(),"USER_ID", ""),Constant.deviceId);
							gyftPurchaseAsyncTask.execute();
						}
					});

					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}

					});

					builder.show();
				}
				else{
					Constant.showDialog(getResources().getString(R.string.user_available_points),getActivity());
				}
			}
			else{
				Constant.showDialog(getResources().getString(R.string.user_status_invalid),getActivity());
			}

			}
			else {
				// The link is handed to whatever activity handles ACTION_VIEW for that URI.
				Uri uri = Uri.parse(gyftHandler.getredirect_image_url());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			}
		}
	}

	private void replaceFragment(Fragment frag, boolean b) {

		// The parent fragment must be a BaseContainerFragment, or the cast throws
		// ClassCastException. The replacement is always added with true, whatever b holds.
		BaseContainerFragment parentFragment = (BaseContainerFragment) this
				.getParentFragment();
		parentFragment.replaceFragment(frag, true);
	}

	/**
	 * Method that generates AlertDialog in response to selection of Yes button in Reward
	 * fragment listView
	 * 
	 * @param rewardID
	 */
	private void alertDialog(final String rewardID) {

		// A confirmation dialog. Yes starts GetRewardsAsyncTask with the stored user id and the
		// given reward id; No only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		builder.setTitle("Message!");
		builder.setMessage("Are you sure!");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				GetRewardsAsyncTask getRewardsAsyncTask = new GetRewardsAsyncTask(
						RewardsFragment.this, progressDialog,
						PreferenceConnector.readString(getActivity(),
								"USER_ID", ""), rewardID);
				getRewardsAsyncTask.execute();
			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}

		});

		builder.show();
	}

	@Override
	public void passDataToFragment(String timerValue) {
		// Timer text pushed in through DataToFragment. It is set even while the timer views are
		// hidden.
		timerText.setText(timerValue);

	}
	
	/** Method that generates Alert Dialog which displays consumed and available raffle tickets
	 * 
	 * @param headerName
	 * @param consumedTickets
	 * @param availableTickets
	 * @param raffleId
	 */
	public void showTicketDialog(String headerName , ArrayList<String> consumedTickets, ArrayList<String> availableTickets,final String raffleId) {
		// The layout is inflated with no parent, because the AlertDialog supplies the container
		// through setView.
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		
		LayoutInflater factory = LayoutInflater.from(getActivity());
		View customview = factory.inflate(R.layout.ticketdialog, null);
		ListView  consumedList = (ListView)customview.findViewById(R.id.consumed_ticket);
		ListView  availableList = (ListView)customview.findViewById(R.id.availabletickets);
		RelativeLayout ticketLists = (RelativeLayout)customview.findViewById(R.id.ticketdialog_rel);
		LinearLayout consumedSection = (LinearLayout)customview.findViewById(R.id.linear_1);
		LinearLayout availableSection = (LinearLayout)customview.findViewById(R.id.linear_2);
		TextView consumedText = (TextView)customview.findViewById(R.id.consumetext);
		TextView availableText = (TextView)customview.findViewById(R.id.availabletaxt);
		TextView noTicketsText = (TextView)customview.findViewById(R.id.notickets);
		TextView header = (TextView)customview.findViewById(R.id.ticketdialog_header);
		header.setText(headerName);
		Button back = (Button)customview.findViewById(R.id.ticketdialog_back);
		Button send = (Button)customview.findViewById(R.id.ticket_send);
		
		setFont(header);
		// The listener reads the dialog field when clicked. The field is assigned below, before
		// the dialog shows, so it refers to this dialog by then.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		// With no tickets of either kind, both lists are hidden and the "no tickets" text is
		// shown. Otherwise each empty section is hidden on its own, and send is hidden when there
		// is nothing to send.
		if(availableTickets.size()==0 && consumedTickets.size()==0){
			ticketLists.setVisibility(View.GONE);
			noTicketsText.setVisibility(View.VISIBLE);
		}
		else{
		if(availableTickets.size()==0){
			availableText.setVisibility(View.GONE);
			send.setVisibility(View.GONE);
			availableSection.setVisibility(View.GONE);
		}
		if(consumedTickets.size()==0){
			consumedText.setVisibility(View.GONE);
			consumedSection.setVisibility(View.GONE);
			
		}	

		}
		
		// Each ticket string is wrapped in a RaffleTicketHandler. The boolean marks consumed
		// tickets true and available ones false.
		ArrayList<RaffleTicketHandler> consumedTicketList = new ArrayList<RaffleTicketHandler>();
		ArrayList<RaffleTicketHandler> availableTicketList = new ArrayList<RaffleTicketHandler>();
		for (int i=0;i<consumedTickets.size();i++){
			RaffleTicketHandler ticket = new RaffleTicketHandler("",consumedTickets.get(i),true);
			consumedTicketList.add(ticket);
		}
		for (int i=0;i<availableTickets.size();i++){
			RaffleTicketHandler ticket = new RaffleTicketHandler("",availableTickets.get(i),false);
			availableTicketList.add(ticket);
		}
		
		raffleTicketAdapter = new RaffleTicketAdapter(getActivity(),R.layout.customticketdialog,consumedTicketList,"consumed");
		consumedList.setAdapter(raffleTicketAdapter);
		// The raffleTicketAdapter field is assigned twice, and this second assignment is the one
		// that stays. The send handler reads the field when clicked, so it goes through the
		// available tickets.
		raffleTicketAdapter = new RaffleTicketAdapter(getActivity(),R.layout.customticketdialog,availableTicketList,"available");
		availableList.setAdapter(raffleTicketAdapter);
		
		// Send joins the selected available tickets into one comma list and redeems them for this
		// raffle. With nothing selected it shows a toast and keeps the dialog open.
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each selected ticket adds its value and a comma. Example: tickets 12 and 15
				// build "12,15,".
				String selectedTickets = "";
				ArrayList<RaffleTicketHandler> raffleTicketList = raffleTicketAdapter.raffleTicketList;
				for (int i=0;i<raffleTicketList.size();i++){
					RaffleTicketHandler ticket = raffleTicketList.get(i);
					if(ticket.isSelected()){
						selectedTickets = selectedTickets+ticket.getavailableTicket()+",";
					}
					}
				// The trailing comma is cut off before sending, so "12,15," becomes "12,15". The
				// string is non-empty here, so the length minus one is never negative.
				if(!selectedTickets.equals("")){
				RedeemRaffleAsyncTask redeemRaffleAsyncTask = new RedeemRaffleAsyncTask(
						RewardsFragment.this, progressDialog,
						selectedTickets.substring(0, selectedTickets.length()-1) ,raffleId);
				redeemRaffleAsyncTask.execute();
				dialog.dismiss();
				}
				else{
					Toast.makeText(getActivity(), "Please select raffle tickets.", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		alert.setView(customview); 
		// The built dialog is stored in the field so the back and send handlers can dismiss it.
		dialog = alert.create();
		dialog.show();	
}

}
