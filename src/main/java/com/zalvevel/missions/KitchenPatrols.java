/*
 * Fragment screen that lists kitchen patrol missions and starts one on tap. Once the activity is
 * created, initView binds views, shows the stored points and timer, and runs
 * SpecialOperationAsyncTask with the stored user id and the missiontypeID argument. The task
 * reports back through onMissionsFetched, which fills handlerList and the list adapter or shows an
 * alert. Tapping a row starts InitaiteMissionAsyncTask for that mission, first through a
 * confirmation dialog when Constant.debug is set, or shows a login alert when no user id is
 * stored. The host pushes timer text through passDataToFragment.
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

public class KitchenPatrols extends AllBaseFragment implements DataToFragment, SpecialOperationAsyncTask.SpecialOperationsCallback
{

	private Button back;
	private ProgressDialog progressDialog;
	private ArrayList<SpecialOperationHandler> handlerList;
	private SpecialOperationHandler operationHandler;
	private ListView listView;
	private SpecialOperationAdapter operationAdapter;
	private TextView points, timer, topHeader;
	private String missiontypeID;
	private ImageView timerImage;

	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// The view lookups wait for initView, because getView() only returns this layout after
		// onCreateView has run.
		return inflater.inflate(R.layout.specialope, null);
	}

	@Override
	// INTERFACE METHOD CALLBACK
	public void passDataToFragment(String timerValue)
	{
		timer.setText(timerValue);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView()
	{
		listView = (ListView) getView().findViewById(R.id.specialop_listView);
		points = (TextView) getView().findViewById(R.id.specialop_topbar_points);
		timer = (TextView) getView().findViewById(R.id.specialop_timer_text);
		topHeader = (TextView) getView().findViewById(R.id.specialop_topbar_text);
		timerImage = (ImageView) getView().findViewById(R.id.specialop_timer_image);
		back = (Button) getView().findViewById(R.id.specialop_back);
		// "50" is shown until the host first calls passDataToFragment.
		timer.setText("50");
		// An empty stored points value is shown as "0".
		if (!PreferenceConnector.readString(getActivity(), "POINTS", "").equals(""))
			points.setText(PreferenceConnector.readString(getActivity(), "POINTS", ""));
		else
			points.setText("0");
		// The timer and its icon stay visible only while the "isRunningService" preference is
		// true.
		if (!PreferenceConnector.readBoolean(getActivity(), "isRunningService", false))
		{
			timer.setVisibility(View.GONE);
			timerImage.setVisibility(View.GONE);
		}
		Bundle args = getArguments();
		if (args != null)
		{
			// missiontypeID stays null when the fragment was created without arguments.
			missiontypeID = args.getString("missiontypeID");
		}
		// One progress dialog serves both the mission fetch and any initiate task started from the
		// list.
		progressDialog = new ProgressDialog(getActivity());
		SpecialOperationAsyncTask task = new SpecialOperationAsyncTask(this, progressDialog, PreferenceConnector.readString(getActivity(), "USER_ID", ""), missiontypeID,
				Constant.deviceId, "KitchenPatrols");
		task.execute();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Rows appear only after onMissionsFetched builds the adapter from handlerList, so
				// the position indexes that same list.
				operationHandler = handlerList.get(position);
				// An empty stored USER_ID counts as not logged in and leads to the login alert
				// below.
				if (!PreferenceConnector.readString(getActivity(), "USER_ID", "").equals(""))
				{
					if (Constant.debug)
					{
						AlertDialog ad = new AlertDialog.Builder(getActivity()).setPositiveButton("Initiate Mission", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								// className must be "KitchenPatrols" to match the constructor
								// used, or onPostExecute finds a null screen.
								InitaiteMissionAsyncTask initiateTask = new InitaiteMissionAsyncTask(KitchenPatrols.this, progressDialog, operationHandler.getid(), Constant.deviceId,
										"KitchenPatrols");
								initiateTask.execute();
								dialog.dismiss();
							}
						}).create();
						ad.setTitle("-To Test Complete Mission-");
						// Shows the exact ids that will be posted, so a tester can check them
						// before confirming.
						ad.setMessage("Mission ID = " + operationHandler.getid() + "\nDevice ID = " + Constant.deviceId);
						ad.show();
					}
					else
					{
						// Outside debug mode the mission starts at once, with the same className
						// rule as the debug path.
						InitaiteMissionAsyncTask initiateTask = new InitaiteMissionAsyncTask(KitchenPatrols.this, progressDialog, operationHandler.getid(), Constant.deviceId, "KitchenPatrols");
						initiateTask.execute();
					}
				}
				else
					Constant.showDialog(getResources().getString(R.string.login_alert), getActivity());
			}
		});
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goBack();

			}
		});
		topHeader.setText("Kitchen Patrol");
		setFont(topHeader);
		setFont(points);
		setFont(timer);
	}

	private void goBack()
	{
		getActivity().onBackPressed();
	}

	private void setFont(TextView view)
	{
		// The font is loaded from assets on each call, so the three calls below create three
		// Typeface objects.
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "BRLNSDB_1.TTF");
		view.setTypeface(tf);
	}

	@Override
	public void onMissionsFetched(String message, String status, ArrayList<SpecialOperationHandler> missions, SpecialOperationHandler lastMission)
	{
		// Any status other than "Success", including the empty one left by a network error, shows
		// the message; "Success" lists the missions.
		if (!status.equals("Success"))
		{
			AlertDialog ad = new AlertDialog.Builder(getActivity()).setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss();
				}
			}).create();
			ad.setMessage(message);
			ad.show();
		}
		else
		{
			// Each successful fetch builds a fresh list and adapter, replacing whatever was shown
			// before.
			handlerList = new ArrayList<SpecialOperationHandler>();
			handlerList.addAll(missions);
			operationAdapter = new SpecialOperationAdapter(getActivity(), R.layout.missionsadapter, handlerList);
			listView.setAdapter(operationAdapter);
		}
	}

	/**
	 * The parent fragment must be a BaseContainerFragment, or the cast throws.
	 */
	private void replaceFragment(Fragment fragment)
	{
		((BaseContainerFragment) getParentFragment()).replaceFragment(fragment, true);
	}

}
