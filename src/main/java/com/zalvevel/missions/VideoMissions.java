/*
 * Shows a list of video missions for a mission type and starts the one the user taps. Once the
 * activity exists, initView finds the views, fills points and timer from preferences and starts a
 * SpecialOperationAsyncTask for the user, mission type and device. That task reports back through
 * onMissionsFetched, which stores the missions in handlerList and binds them to the list. A tap
 * reads handlerList and hands the chosen mission's id to an InitaiteMissionAsyncTask. The shared
 * progressDialog is passed to both tasks.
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

/*This is a fragment which shows the video mission list view */
public class VideoMissions extends AllBaseFragment implements DataToFragment, SpecialOperationAsyncTask.SpecialOperationsCallback 
{
	private ProgressDialog progressDialog;
	private String missiontypeID;
	private ArrayList<SpecialOperationHandler> handlerList;
	SpecialOperationAdapter operationAdapter;
	KiipView kiipView;
	/**
	 * Holds the mission from the latest tap; the debug dialog's button reads it later, so it
	 * starts whichever row was tapped last.
	 */
	SpecialOperationHandler operationHandler;
	private ListView listView;
	private TextView points, timer, topHeader;
	private ImageView timerImage;
	private Button back;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		// The layout is inflated without a parent; its views are looked up later in initView
		// through getView().
		return inflater.inflate(R.layout.specialope, null);
	}
	
	@Override
	public void passDataToFragment(String timerValue)
	{
		// Needs initView to have run first, since timer is assigned only there.
		timer.setText(timerValue);		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// initView calls getView(), which is only non-null after onCreateView has returned the
		// layout.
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
		
		// An empty stored POINTS value is shown as "0" rather than as blank text.
		if(!PreferenceConnector.readString(getActivity(),"POINTS","").equals(""))
		{
			points.setText(PreferenceConnector.readString(getActivity(),"POINTS",""));
		} else {
			points.setText("0");
		}
		
		// Timer text and icon are hidden unless the isRunningService flag is true;
		// passDataToFragment still updates the hidden text.
		if(!PreferenceConnector.readBoolean(getActivity(), "isRunningService", false))
		{
			timer.setVisibility(View.GONE);
			timerImage.setVisibility(View.GONE);
		}
		
		Bundle arg = getArguments();
		if (arg != null)
		{
			// Without arguments missiontypeID stays null and is passed to the fetch task as is.
			missiontypeID = arg.getString("missiontypeID");
		}
		
		// A single dialog instance is created here and reused by every fetch and initiate task
		// this fragment starts.
		progressDialog = new ProgressDialog(getActivity());
		//async task -> to call to server
		new SpecialOperationAsyncTask(this, progressDialog,
				PreferenceConnector.readString(getActivity(), "USER_ID", ""),
				missiontypeID, Constant.deviceId, "VideoMissions").execute();
		
		//Item click initiates the selected mission
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position,final long id) 
			{
				// Relies on handlerList having been filled by a success callback; a click before
				// that, or after only failed fetches, finds it null.
				operationHandler = handlerList.get(position);

				// An empty USER_ID means the user is not logged in, so a login alert is shown and
				// no mission starts.
				if(!PreferenceConnector.readString(getActivity(), "USER_ID", "").equals(""))
				{	
					// In debug mode a confirmation dialog shows the mission and device IDs, and
					// the mission starts only on its button.
					if(Constant.debug)
					{
						AlertDialog ad = new AlertDialog.Builder(getActivity())
						.setPositiveButton("Initiate Mission", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton) 
							{
								new InitaiteMissionAsyncTask(VideoMissions.this, progressDialog,
										operationHandler.getid(), Constant.deviceId, "VideoMissions").execute();
								dialog.dismiss();
							}
						}).create();
						ad.setTitle("-To Test Complete Mission-");
						ad.setMessage("Mission ID = " + operationHandler.getid() +
								"\nDevice ID = "+ Constant.deviceId);
						ad.show();
					} else {
						new InitaiteMissionAsyncTask(VideoMissions.this, progressDialog,
								operationHandler.getid(), Constant.deviceId, "VideoMissions").execute();
					}						

				} else {
					Constant.showDialog(getResources().getString(R.string.login_alert), getActivity());
				}
			}
		});
		
		back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				goBack();
			}
		});	
		topHeader.setText(R.string.video_topbar);
		// setFont runs once for each of the three text views.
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
		// The typeface is loaded again from assets on every call.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "BRLNSDB_1.TTF");
		view.setTypeface(font);
	}

	@Override
	public void onMissionsFetched(String message, String status, ArrayList<SpecialOperationHandler> missions, SpecialOperationHandler lastMission) 
	{
		// Any status other than "Success", including the empty one left by a network error,
		// counts as failure; only "Success" uses the missions.
		if(!status.equals("Success"))
		{
			AlertDialog ad = new AlertDialog.Builder(getActivity())
			.setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int whichButton) 
			    {
			        dialog.dismiss();
			    }
			}).create();
			ad.setMessage(message);
			ad.show();
		} else {
			// Each successful fetch builds a new list and adapter, replacing the previous contents
			// rather than appending to them.
			handlerList = new ArrayList<SpecialOperationHandler>();
			handlerList.addAll(missions);
			operationAdapter = new SpecialOperationAdapter(getActivity(), R.layout.missionsadapter, handlerList);
			listView.setAdapter(operationAdapter);					
		}
	}

	private void replaceFragment(Fragment frag)
	{
		((BaseContainerFragment)getParentFragment()).replaceFragment(frag, true);
	}
}
