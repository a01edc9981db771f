/*
 * Shows the missions of the type named by the "missiontypeID" argument and lets a logged-in user
 * start one. After the activity exists, initView binds the views, starts
 * SpecialOperationAsyncTask, and wires the list and the back button. The task reports back through
 * onMissionsFetched, which fills handlerList and the adapter that item clicks index into. A click
 * runs InitaiteMissionAsyncTask with the chosen mission's id. The static points view lets
 * UpdatePointsAsyncTask refresh the score when its className is "SpecialOperations", and onResume
 * reloads the score from the stored "POINTS" value.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvevel.AllBaseFragment;
import com.zalvevel.BaseContainerFragment;
import com.zalvevel.Constant;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;
import com.zalvevel.interfaces.DataToFragment;

import java.util.ArrayList;

/**
 * Lists missions of one type and starts the chosen one. The mission list arrives through
 * onMissionsFetched, so handlerList stays null until the first successful fetch.
 */
public class SpecialOperations extends AllBaseFragment  implements DataToFragment,SpecialOperationAsyncTask.SpecialOperationsCallback{
	private ListView listView;
	   private ProgressDialog progressDialog;
	   /**
	    * Mission type sent with the fetch; it stays null when the fragment has no arguments and is
	    * passed to the task as it is.
	    */
	   private String missiontypeID;
		private ArrayList<SpecialOperationHandler> handlerList;
		/**
		 * Rebuilt on each successful fetch.
		 */
		SpecialOperationAdapter operationAdapter;
		/**
		 * Last clicked mission. The debug dialog reads it only when its button is pressed, so it
		 * initiates whichever item was clicked most recently.
		 */
		SpecialOperationHandler operationHandler;
		/**
		 * Static so UpdatePointsAsyncTask can reach it through updatePoints; it holds the view of
		 * whichever instance ran initView last, until that view is destroyed.
		 */
		static TextView points;
		private TextView timer;
		private TextView topHeader;
		private ImageView timerImage;
		private RelativeLayout relativeLayout;
		private Button back;
	   KiipView kiipView;

	public SpecialOperations() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 // Inflated without a parent; the views are looked up later through getView in initView.
		 return inflater.inflate(R.layout.specialope, null);
	}
	@Override
	public void passDataToFragment(String timerValue) {
		// Timer text pushed in from outside; it relies on initView having bound timer first.
		timer.setText(timerValue);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView needs getView, which returns the layout only after onCreateView has run, so
		// every view lookup happens from this point on.
		initView();
		kiipView = new KiipView(getActivity());
		
	}
	private void initView() {
		listView = (ListView) getView().findViewById(R.id.specialop_listView);
		points = (TextView) getView().findViewById(R.id.specialop_topbar_points);
		timer = (TextView) getView().findViewById(R.id.specialop_timer_text);
		topHeader = (TextView) getView().findViewById(R.id.specialop_topbar_text);
		timerImage = (ImageView)getView().findViewById(R.id.specialop_timer_image);
		back = (Button)getView().findViewById(R.id.specialop_back);
		
		relativeLayout = (RelativeLayout) getView().findViewById(R.id.static_relative_text);
		relativeLayout.setVisibility(View.VISIBLE);
		// The timer row shows only while the stored "isRunningService" flag is true; a missing
		// flag counts as false.
		if(!(PreferenceConnector.readBoolean(getActivity(), "isRunningService",false))){
			timer.setVisibility(View.GONE);
			timerImage.setVisibility(View.GONE);
		}
		Bundle bundle = getArguments();
		if(bundle!=null){
			missiontypeID =	bundle.getString("missiontypeID");
		}
		// One progress dialog is shared by the fetch and by every initiate task started from this
		// screen.
		progressDialog = new ProgressDialog(getActivity());
		// Runs asynchronously and passes this screen's class name; the result arrives later in
		// onMissionsFetched.
		new SpecialOperationAsyncTask(SpecialOperations.this, progressDialog,PreferenceConnector.readString(getActivity(), "USER_ID", ""),
				missiontypeID,Constant.deviceId,"SpecialOperations").execute();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes handlerList, which is the list backing the adapter, so rows
				// and missions line up.
				operationHandler = handlerList.get(position);
				// An empty stored user id means nobody is logged in, so the login alert is shown
				// instead of initiating the mission.
				if(!(PreferenceConnector.readString(getActivity(), "USER_ID", "").equals(""))){
					// In debug builds the mission details are shown before it is initiated
					if(Constant.debug){
						  AlertDialog ad = new AlertDialog.Builder(getActivity()).setPositiveButton("Initiate Mission", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int whichButton) {
								new InitaiteMissionAsyncTask( SpecialOperations.this, progressDialog,operationHandler.getid(),Constant.deviceId,"SpecialOperations").execute();
								dialog.dismiss();
						        }
						    }).create();
						  ad.setTitle("-To Test Complete Mission-");
						  ad.setMessage("Mission ID = "+operationHandler.getid()+"\nDevice ID = "+Constant.deviceId);
						    ad.show();
						    
					}
					else{
						new InitaiteMissionAsyncTask( SpecialOperations.this, progressDialog,operationHandler.getid(),Constant.deviceId,"SpecialOperations").execute();
					}

				}
				else{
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

		// Header text and the bold asset font are applied only after all views are bound.
		topHeader.setText(R.string.specialop_topbar);
		setFont(topHeader);
		setFont(points);
		setFont(timer);
	}
	/**
	 * Callable from background-task callbacks; does nothing while no view of this screen exists.
	 */
	public static void updatePoints(String points_value) {
		if (points != null)
			points.setText(points_value);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The static view must not keep this screen's activity once the view is gone.
		points = null;
	}

	
	  private void goBack() {
		  // Leaves through the activity's normal back handling, the same path as the system back
		  // key.
		  getActivity().onBackPressed();
	   }
	
	@Override
	public void onResume() {
		// Runs after onActivityCreated, so points is already bound; an empty stored value, as
		// before any update, shows "0".
		if(!(PreferenceConnector.readString(getActivity(), "POINTS", "").equals(""))){
			points.setText(PreferenceConnector.readString(getActivity(), "POINTS", ""));
		}
		else{ points.setText("0");}

		super.onResume();
	}
	private void setFont(TextView textType){
		// Loads the font from assets on every call, so each of the three labels gets its own
		// Typeface instance.
		Typeface typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "BRLNSDB_1.TTF");
		textType.setTypeface(typefaceBold);
		
	}

	
	@Override
	public void onMissionsFetched(String msg, String status,
			ArrayList<SpecialOperationHandler> missions,
			SpecialOperationHandler lastMission) {
		// Any status other than "Success", including the empty one left by a network error, is
		// shown as an error.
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
			// The returned items are copied, so the adapter works on a list separate from the one
			// the task passed in.
			handlerList.addAll(missions);
			operationAdapter = new SpecialOperationAdapter(getActivity(), R.layout.missionsadapter, handlerList);
			listView.setAdapter(operationAdapter);
		}
	}
	  private void replaceFragment(Fragment someFragment) {
			((BaseContainerFragment) getParentFragment()).replaceFragment(someFragment, true);
		}
}
