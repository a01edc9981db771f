/*
 * Shows the accomplishments tab: a points counter, an optional timer and a list of
 * accomplishments. Once the activity is created, initView looks up the views, fills in the points
 * from preferences, hides the timer unless the service flag is set, and starts
 * AccomplishmentAsyncTask. That task later calls onResumeAccomplishment to attach a new adapter.
 * passDataToFragment updates the timer text, so it needs initView to have run first.
 */
package com.zalvevel.accomplishments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevel.AllBaseFragment;
import com.zalvevel.Constant;
import com.zalvevel.GetPointsAsyncTask;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;
import com.zalvevel.interfaces.DataToFragment;

import java.util.ArrayList;

/*
 * This Accomplishments class is the accomplishment tab fragment.
 */
public class Accomplishments extends AllBaseFragment implements DataToFragment {

	/**
	 * The timer text of this fragment's own view.
	 */
	private TextView timerText;
	private ListView listView;
	private ProgressDialog progressDialog;

	private ArrayList<AccomplishmentItem> accomplishmentList;
	AccomplishmentAdapter accomplishmentAdapter;
	AccomplishmentItem accomplishmentItem;
	Context context;
	String deviceID;
	private TextView missionPoints, topBarText;
	private ImageView timerImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the views are looked up later in initView through getView.
		return inflater.inflate(R.layout.accomplishment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView runs here because it reads getView(), which is set only after onCreateView
		// returns.
		initView();

	}

	private void initView() {
		progressDialog = new ProgressDialog(getActivity());
		// ANDROID_ID is kept in deviceID, while both tasks started below are given
		// Constant.deviceId.
		deviceID = Settings.Secure.getString(getActivity()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		listView = (ListView) getView().findViewById(
				R.id.achievements_listView);

		timerText = (TextView) getView().findViewById(
				R.id.achievements_timer_text);

		missionPoints = (TextView) getView().findViewById(
				R.id.achievementspoints);
		topBarText = (TextView) getView().findViewById(
				R.id.achievements_topbar_text);

		timerImage = (ImageView) getView().findViewById(
				R.id.achievements_timer_image);

		// When points are saved, they are shown at once and GetPointsAsyncTask is started with the
		// stored user id; when none are saved, "0" is shown and no request is made.
		if (!PreferenceConnector.readString(getActivity(), "POINTS", "")
				.equals("")) {
			missionPoints.setText(PreferenceConnector.readString(getActivity(),
					"POINTS", ""));

			new GetPointsAsyncTask(getActivity(), PreferenceConnector.readString(
					getActivity(), "USER_ID", ""), Constant.deviceId)
					.execute();
		} else
			missionPoints.setText("0");

		// The timer views stay visible only when the isRunningService preference is true; it
		// defaults to false.
		if (!PreferenceConnector.readBoolean(getActivity(),
				"isRunningService", false)) {
			timerText.setVisibility(View.GONE);
			timerImage.setVisibility(View.GONE);
		}

		new AccomplishmentAsyncTask(this, progressDialog, Constant.deviceId)
				.execute();

		setFont(missionPoints);
		setFont(topBarText);
		setFont(timerText);
	}

	/**
	 * Loads the typeface from assets again on every call.
	 */
	private void setFont(TextView view) {
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
				"BRLNSDB_1.TTF");
		view.setTypeface(font);
	}

	/**
	 * Called by AccomplishmentAsyncTask on the UI thread; msg and status are not used here. The
	 * list is copied, and a new adapter replaces any earlier one each time.
	 */
	public void onResumeAccomplishment(String msg, String status,
			ArrayList<AccomplishmentItem> accomplishments) {
		accomplishmentList = new ArrayList<AccomplishmentItem>();
		accomplishmentList.addAll(accomplishments);
		accomplishmentAdapter = new AccomplishmentAdapter(getActivity(),
				R.layout.missionsadapter, accomplishmentList);
		listView.setAdapter(accomplishmentAdapter);
	}

	/**
	 * Sets the timer text; timerText is null until initView has run.
	 */
	public void passDataToFragment(String timerValue) {
		timerText.setText(timerValue);
	}
}
