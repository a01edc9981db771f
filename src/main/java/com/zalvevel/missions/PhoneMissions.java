/*
 * Shows the missions for one mission type as a tappable list, with the user's points and an
 * optional timer in the top bar. Once the activity exists, initView binds the views and fills the
 * bar from preferences. It then starts SpecialOperationAsyncTask, which reports back through
 * onMissionsFetched; a successful fetch fills handlerList and the adapter, and a failed one shows
 * the returned message. Tapping a row starts InitaiteMissionAsyncTask with that row's id, or shows
 * the login alert when no user id is stored. passDataToFragment writes into the timer view, so it
 * only works after initView has run.
 */
package com.zalvevel.missions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevel.AllBaseFragment;
import com.zalvevel.BaseContainerFragment;
import com.zalvevel.Constant;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;
import com.zalvevel.interfaces.DataToFragment;

import java.util.ArrayList;

public class PhoneMissions extends AllBaseFragment implements
		DataToFragment,SpecialOperationAsyncTask.SpecialOperationsCallback {
	private Button back;
	private ListView listView;
	SpecialOperationAdapter operationAdapter;
	private ImageView timerImage;
	private TextView points, timer, topHeader;
	private ProgressDialog progressDialog;
	/**
	 * Holds the missions from the last successful fetch, in the same order as the adapter's rows,
	 * so a click position indexes it directly.
	 */
	private ArrayList<SpecialOperationHandler> handlerList;
	/**
	 * Set on each click; the debug dialog's button reads it when pressed rather than when the
	 * dialog was built.
	 */
	SpecialOperationHandler operationHandler;
	/**
	 * Stays null when the fragment was created without arguments, and is passed to the fetch task
	 * as is.
	 */
	private String missiontypeID;
	KiipView kiipView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the child views are looked up later in initView through
		// getView, which only returns this view after this method has returned.
		return inflater.inflate(R.layout.specialope, null);
	}

	@Override
	public void passDataToFragment(String timerValue) {
		timer.setText(timerValue);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		listView = (ListView) getView().findViewById(R.id.specialop_listView);
		points = (TextView) getView().findViewById(R.id.specialop_topbar_points);
		timer = (TextView) getView().findViewById(R.id.specialop_timer_text);
		topHeader = (TextView) getView().findViewById(R.id.specialop_topbar_text);
		timerImage = (ImageView) getView().findViewById(R.id.specialop_timer_image);
		back = (Button) getView().findViewById(R.id.specialop_back);

		// Initial text, shown until passDataToFragment supplies a value.
		timer.setText("50");
		
		//will get value from Preference
		if (!PreferenceConnector.readString(getActivity(), "POINTS", "").equals("")) {
			points.setText(PreferenceConnector.readString(getActivity(), "POINTS", ""));
		}
		else {
			points.setText("0");
		}
		
		// The default of false hides the timer when the flag was never written.
		if(!PreferenceConnector.readBoolean(getActivity(), "isRunningService", false)){
			//if not running service then hide timer
			timer.setVisibility(View.GONE);
			timerImage.setVisibility(View.GONE);
		}
		
		Bundle mybundle = getArguments();
		if(mybundle != null){
			missiontypeID = mybundle.getString("missiontypeID");
		}
		
		// Call the API for getting list
		progressDialog = new ProgressDialog(getActivity());

		// The list only fills in when this task calls back into onMissionsFetched; until then
		// handlerList is null and the list view has no adapter.
		new SpecialOperationAsyncTask(PhoneMissions.this, progressDialog,
				PreferenceConnector.readString(getActivity(), "USER_ID", ""),
				missiontypeID, Constant.deviceId, "PhoneMissions").execute();


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// The position maps straight to handlerList because the adapter was built from
				// that same list.
				operationHandler = handlerList.get(position);
				// An empty stored user id counts as not logged in.
				if(!PreferenceConnector.readString(getActivity(), "USER_ID", "").equals("")){
					if(Constant.debug){
						// In debug mode the mission and device ids are shown first, and the
						// mission only starts once "Initiate Mission" is pressed.
						AlertDialog ad = new AlertDialog.Builder(getActivity())
						.setPositiveButton("Initiate Mission", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Reuses the same progress dialog as the list fetch.
								new InitaiteMissionAsyncTask(PhoneMissions.this, progressDialog,
										operationHandler.getid(), Constant.deviceId, "PhoneMissions").execute();
								dialog.dismiss();
							}
						}).create();
						ad.setTitle("-To Test Complete Mission-");
						ad.setMessage("Mission ID = " + operationHandler.getid() + "\nDevice ID = " + Constant.deviceId);
						ad.show();
					}else{
						new InitaiteMissionAsyncTask(PhoneMissions.this, progressDialog, operationHandler.getid(),
								Constant.deviceId, "PhoneMissions").execute();
					}
				}else{
					Constant.showDialog(getResources().getString(R.string.login_alert), getActivity());
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		topHeader.setText(R.string.phone_topbar);
		// Each setFont call loads the typeface from assets again, so this sequence loads it three
		// times.
		setFont(topHeader);
		setFont(points);
		setFont(timer);
		
	}

	private void goBack() {
		getActivity().onBackPressed();
	}

	private void setFont(TextView textView) {
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
				"BRLNSDB_1.TTF");
		textView.setTypeface(face);
	}

	@Override
	public void onMissionsFetched(String message, String status,
			ArrayList<SpecialOperationHandler> missions,
			SpecialOperationHandler lastMission) {
		// Any status other than "Success", including the empty default left after a network or
		// parse error, shows the message; "Success" rebuilds the list.
		if (!status.equals("Success")) {
			AlertDialog ad = new AlertDialog.Builder(getActivity())
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create();
			ad.setMessage(message);
			ad.show();
		} else {
			// A new list on each success, so earlier results are replaced rather than added to;
			// after a failure the previous list and adapter stay in place.
			handlerList = new ArrayList<SpecialOperationHandler>();
			handlerList.addAll(missions);
			operationAdapter = new SpecialOperationAdapter(
					getActivity(), R.layout.missionsadapter,
					handlerList);
			listView.setAdapter(operationAdapter);
		}
	}

	/**
	 * The parent fragment must be a BaseContainerFragment, or the cast throws ClassCastException;
	 * the true flag is passed on to its replaceFragment.
	 */
	private void replaceFragment(Fragment frag) {
		((BaseContainerFragment) getParentFragment()).replaceFragment(frag, true);
	}
}
