/*
 * Survey counterpart of the special-operations screen. It loads the missions for the
 * "missiontypeID" argument through SpecialOperationAsyncTask, lists them once onMissionsFetched
 * delivers them, and starts the tapped one with InitaiteMissionAsyncTask when a user id is stored.
 * All setup happens in initView after the activity is created. Unlike that screen, the points
 * label here is private and is filled once from the stored "POINTS" value; UpdatePointsAsyncTask
 * sends updates for any className other than "SpecialOperations" to InMissions.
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

public class SurveyMissions extends AllBaseFragment  implements DataToFragment,SpecialOperationAsyncTask.SpecialOperationsCallback{
	private ListView listView;
	   private ProgressDialog progressDialog;
	   private String missiontypeID;
		/**
		 * Null until the first successful fetch; each later fetch replaces the list rather than
		 * appending to it.
		 */
		private ArrayList<SpecialOperationHandler> handlerList;
		SpecialOperationAdapter operationAdapter;
		/**
		 * Last clicked mission, read by the debug dialog only when its button is pressed.
		 */
		SpecialOperationHandler operationHandler;
		private TextView points;
		private TextView timer;
		private TextView topHeader;
		private ImageView timerImage;
		private Button back;
	    KiipView kiipView;

	public SurveyMissions() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflate the layout for this fragment
	 return inflater.inflate(R.layout.specialope, null);
	}
	@Override
	public void passDataToFragment(String timerValue) {
		// Assumes initView has already bound timer.
		timer.setText(timerValue);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView returns the layout only from here on, so all view lookups happen in initView.
		initView();
		
	}
	private void initView() {
		listView = (ListView) getView().findViewById(R.id.specialop_listView);
		points = (TextView) getView().findViewById(R.id.specialop_topbar_points);
		timer = (TextView) getView().findViewById(R.id.specialop_timer_text);
		topHeader = (TextView) getView().findViewById(R.id.specialop_topbar_text);
		timerImage = (ImageView)getView().findViewById(R.id.specialop_timer_image);
		back = (Button)getView().findViewById(R.id.specialop_back);
		// Starting text, replaced when passDataToFragment delivers a timer value.
		timer.setText("50");
		// Read once at setup and not updated elsewhere in this class; for example, an empty stored
		// value shows "0" until the screen is rebuilt.
		if(!(PreferenceConnector.readString(getActivity(), "POINTS", "").equals(""))){
			points.setText(PreferenceConnector.readString(getActivity(), "POINTS", ""));
		}
		else{ points.setText("0");}
		// The timer row stays hidden unless the "isRunningService" flag is stored as true.
		if(!(PreferenceConnector.readBoolean(getActivity(), "isRunningService",false))){
			timer.setVisibility(View.GONE);
			timerImage.setVisibility(View.GONE);
		}
		Bundle bundle = getArguments();
		if(bundle!=null){
			missiontypeID =	bundle.getString("missiontypeID");
		}
		progressDialog = new ProgressDialog(getActivity());
		// Passes "SurveyMissions" as the caller's class name; the result comes back through
		// onMissionsFetched.
		new SpecialOperationAsyncTask(SurveyMissions.this, progressDialog,PreferenceConnector.readString(getActivity(), "USER_ID", ""),
				missiontypeID,Constant.deviceId,"SurveyMissions").execute();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position matches handlerList because that list backs the adapter.
				operationHandler = handlerList.get(position);
				if(!(PreferenceConnector.readString(getActivity(), "USER_ID", "").equals(""))){
					  // In debug builds the mission details are shown before it is initiated
					  if(Constant.debug){
						  AlertDialog ad = new AlertDialog.Builder(getActivity()).setPositiveButton("Initiate Mission", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int whichButton) {
								new InitaiteMissionAsyncTask( SurveyMissions.this, progressDialog,operationHandler.getid(),Constant.deviceId,"SurveyMissions").execute();
								dialog.dismiss();	
						        }
						    }).create();
						  ad.setTitle("-To Test Complete Mission-");
						    ad.setMessage("Mission ID = "+operationHandler.getid()+"\nDevice ID = "+Constant.deviceId);
						    ad.show();
						    
					  }
					  else{
							new InitaiteMissionAsyncTask( SurveyMissions.this, progressDialog,operationHandler.getid(),Constant.deviceId,"SurveyMissions").execute();
					  }
				}
				else{
					// With no stored user id, the login alert is shown instead of starting the
					// mission.
					Constant.showDialog(getResources().getString(R.string.login_alert),getActivity());
				}
					
				
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		topHeader.setText(R.string.survey_topbar);
		setFont(topHeader);
		setFont(points);
		setFont(timer);
	}
	
	
	  private void goBack() {
		  getActivity().onBackPressed();
	   }
	  
	private void setFont(TextView textType){
		// A new Typeface is loaded from assets on each call.
		Typeface typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "BRLNSDB_1.TTF");
		textType.setTypeface(typefaceBold);
		
	}

	
	@Override
	public void onMissionsFetched(String msg, String status,
			ArrayList<SpecialOperationHandler> missions,
			SpecialOperationHandler lastMission) {
		// Any status other than "Success", including an empty one, shows msg in a one-button
		// dialog and leaves the current list in place.
		if(!status.equals("Success")){
			AlertDialog ad = new AlertDialog.Builder(getActivity()).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					dialog.dismiss();
				}
			}).create();
			ad.setMessage(msg);
			ad.show();
		
		}
		else{
			// A fresh list replaces the old one.
			handlerList = new ArrayList<>();
			handlerList.addAll(missions);
			
			operationAdapter = new SpecialOperationAdapter(getActivity(), R.layout.missionsadapter, handlerList);
			listView.setAdapter(operationAdapter);
		}
	}
	  private void replaceFragment(Fragment someFragment) {
			((BaseContainerFragment) getParentFragment()).replaceFragment(someFragment, true);
		}
}
