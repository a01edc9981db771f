/*
 * Shows the mission screen: the user's points, an optional timer, three category rows named by the
 * server, and rows that open video ads from several networks. onActivityCreated registers
 * AdColony, the Supersonic BrandConnect agent and Ultra CPV with this fragment as listener; their
 * callbacks set readyUltraVideo, adColonyVideos, v4vc_ad and ultraVideoMessage, which onClick
 * reads to show an ad or a message. Each onResume reruns initView, which rebinds the rows and
 * starts MissionsAsyncTask, plus a points fetch when a USER_ID is stored; the task reports through
 * onMissionTypesFetched, which fills missionTypes and relabels the rows. Reward callbacks credit
 * the server for a stored USER_ID, else LOCALPOINTS.
 */
package com.zalvevel.missions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.zalvevel.AllBaseFragment;
import com.zalvevel.BaseContainerFragment;
import com.zalvevel.Constant;
import com.zalvevel.GetPointsAsyncTask;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;
import com.zalvevel.data.AccomplishmentsDataSource;
import com.zalvevel.interfaces.DataToFragment;
import com.supersonicads.sdk.android.BrandConnectParameters;
import com.supersonicads.sdk.android.SupersonicAdsPublisherAgent;
import com.supersonicads.sdk.android.listeners.OnBrandConnectStateChangedListener;
import com.ultra.sdk.UltraManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Missions extends AllBaseFragment implements View.OnClickListener, OnBrandConnectStateChangedListener, DataToFragment, UltraManager.UltraCPVListener, AdColonyAdListener, AdColonyV4VCListener, AdColonyAdAvailabilityListener {

	private static final String TAG = "Missions";
	static boolean bYuMeSDKInitialized = false;
	Properties	properties;
	private ProgressDialog progressDialog;
	private TextView specialOperations, kitchenPatrols, surveyMissions, missionPoints,
		ultraAdColony, ultraMission, videoMissions, quickVideoMission, phoneMissions,
		missions, missiontopBar;
	/**
	 * Static, so it refers to the view bound by the latest initView of any instance;
	 * passDataToFragment writes the timer text to it.
	 */
	private static TextView timerText;
	private ImageView timerImage;
	/**
	 * Becomes true only in onInitSuccess when ads are available; onInitFail, noMoreOffers and
	 * onDestroy clear it.
	 */
	private boolean readyUltraVideo = false;
	/**
	 * Shown by the Ultra row while readyUltraVideo is false; the BrandConnect callbacks replace
	 * the initial text.
	 */
	private String ultraVideoMessage = "please wait";
	/**
	 * Per instance and set by initUltraVideo, so a new fragment instance initializes the agent
	 * again.
	 */
	private boolean ultraVideoInitialized = false;
	/**
	 * Mission types in server order followed by four fixed entries; onClick and setCategoryLabels read
	 * indexes 0, 1 and 3, so both wait for at least four entries.
	 */
	private ArrayList<NameValuePair> missionTypes = new ArrayList<NameValuePair>();
	/**
	 * Null until initUltraVideo runs, which is why each lifecycle method checks it before use.
	 */
	private SupersonicAdsPublisherAgent mSupersonicAdsAgent;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.missionreplace, null);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
		//adcolony
		AdColony.configure(getActivity(), "version:1.0,store:google", "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
		// Sends AdColony reward results to onAdColonyV4VCReward and availability changes to
		// onAdColonyAdAvailabilityChange on this fragment.
		AdColony.addV4VCListener(this);
		AdColony.addAdAvailabilityListener(this);
		
		initSDKAndPrefetchAd();

		// initUltraVideo sets the flag, so repeated onActivityCreated calls on the same instance
		// do not initialize BrandConnect twice.
		if(ultraVideoInitialized == false)
			initUltraVideo();

		// The Ultra order is loaded for the stored user ID, or "1" when none is stored;
		// startUltraCPV takes this fragment as the UltraCPVListener whose startUltraCPV* methods
		// record which video network is ready.
		UltraManager.loadUltraCPVOrder(getAppContext(), Constant.ULTRAVIDEO_KEY, PreferenceConnector.readString(getActivity(), "USER_ID", "1"));
		UltraManager.startUltraCPV(getAppContext(), this);
	}


	@Override
	public void onClick(View v) {

		int id = v.getId();

		// Until a fetch has listed the mission types, the three category buttons open nothing.
		if(missionTypes.size() < 4 && (id == R.id.mission_spec_op || id == R.id.mission_kitchen_pa || id == R.id.mission_survey))
			return;

		// The first openMissionScreen argument is the fixed type ID sent to the child screen, and
		// the second is the display name at that list position, which chooses the fragment in
		// openMissionScreen.
		if(id == R.id.mission_spec_op){
			openMissionScreen("1", missionTypes.get(0).getValue());

		}else if( id == R.id.mission_kitchen_pa){
			openMissionScreen("4", missionTypes.get(3).getValue());

		}else if(id == R.id.mission_survey){
			openMissionScreen("2", missionTypes.get(1).getValue());

		}else if(id == R.id.mission_video){
			openMissionScreen("8", "Video Missions");

		}else if(id == R.id.mission_quick){
			// The YuMe interface is given this fragment and initialized before the quick video
			// activity opens.
			YuMeInterface.getInstance().setMissions(this);
			YuMeInterface.getInstance().initYuMeSDK();
			startActivity(new Intent(getActivity(), QuickVideoMissionView.class));

		}else if(id == R.id.mission_ultra){
			// The BrandConnect video opens only after onInitSuccess found ads; otherwise the
			// latest status text is shown, "please wait" until a callback arrives.
			if(readyUltraVideo)
				mSupersonicAdsAgent.showBrandConnect(getActivity());
			else
				Constant.showDialog(ultraVideoMessage, getActivity());

		}else if(id == R.id.mission_ad_colony){
			// adColonyVideos and v4vc_ad are set together in startUltraCPVAdColony, so v4vc_ad is
			// non-null whenever this branch shows it.
			if(adColonyVideos)
				v4vc_ad.show();
			else
				Constant.showDialog("There are no videos available.", getActivity());
		}
	}

	
	/**
	 * Works only while the fragment is attached; after detach getActivity returns null and this
	 * call throws NullPointerException.
	 */
	public Context getAppContext(){
		return getActivity().getApplicationContext();
	}
	


	@Override
	public void onDestroy() {
		super.onDestroy();
		readyUltraVideo = false;
		if (mSupersonicAdsAgent != null)
			mSupersonicAdsAgent.release();
	}


	/**
	 * Gets the shared BrandConnect agent and initializes it with the Ultra key and user ID,
	 * passing this fragment as state listener, so onInitSuccess, onInitFail, noMoreOffers and
	 * onAdFinished arrive here.
	 */
	private void initUltraVideo(){
		mSupersonicAdsAgent = SupersonicAdsPublisherAgent.getInstance(getActivity());
		String demoCampaign = "1";
		HashMap<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("demoCampaigns", demoCampaign);
		mSupersonicAdsAgent.initializeBrandConnect(getActivity(), Constant.ULTRAVIDEO_KEY, Constant.ULTRAVIDEO_USERID, this, null);
		ultraVideoInitialized = true;
	}


	@Override
	public void onStop() {
		super.onStop();
		if(mSupersonicAdsAgent != null)
			mSupersonicAdsAgent.applictionStopped(getActivity());
	}


	@Override
	public void onResume() {
		super.onResume();
		
		// initView runs on every resume, so the mission types are fetched again and the points
		// reread each time the screen returns.
		initView();
		
		if (bYuMeSDKInitialized == false)
			initSDKAndPrefetchAd();
		if (mSupersonicAdsAgent != null)
			mSupersonicAdsAgent.applictionResumed();
		
		 //adcolony
		AdColony.resume(getActivity());
	}


	void initSDKAndPrefetchAd() { 
	}

	/**
	 * Needs the inflated view, so it is only called from onResume, after onCreateView.
	 */
	private void initView() {
		specialOperations = (TextView)getView().findViewById(R.id.mission_spec_op);
		kitchenPatrols = (TextView)getView().findViewById(R.id.mission_kitchen_pa);
		surveyMissions = (TextView)getView().findViewById(R.id.mission_survey);
		videoMissions = (TextView)getView().findViewById(R.id.mission_video);
		quickVideoMission = (TextView)getView().findViewById(R.id.mission_quick);
		ultraMission = (TextView)getView().findViewById(R.id.mission_ultra);
		ultraAdColony = (TextView)getView().findViewById(R.id.mission_ad_colony);
		missionPoints = (TextView)getView().findViewById(R.id.missionpoints);
		timerText = (TextView)getView().findViewById(R.id.mission_timer_text);
		missiontopBar = (TextView) getView().findViewById(R.id.mission_titlebar);

		timerImage = (ImageView)getView().findViewById(R.id.mission_timer_image);

		specialOperations.setOnClickListener(this);
		kitchenPatrols.setOnClickListener(this);
		surveyMissions.setOnClickListener(this);
		videoMissions.setOnClickListener(this);
		quickVideoMission.setOnClickListener(this);
		ultraMission.setOnClickListener(this);
		ultraAdColony.setOnClickListener(this);

		// A new dialog per call; MissionsAsyncTask keeps its own reference, shows it while
		// fetching and dismisses it when done.
		progressDialog = new ProgressDialog(getActivity());

		// Without a stored USER_ID no server fetch runs and the label shows the stored POINTS
		// value or "0".
		if(!PreferenceConnector.readString(getActivity(), "USER_ID", "").equals(""))		
			new GetPointsAsyncTask(getActivity(), PreferenceConnector.readString(getActivity(), "USER_ID", ""), Constant.deviceId ).execute();


		try {
			new MissionsAsyncTask(this,progressDialog).execute();
		} catch (Exception e) {
			e.printStackTrace();		
		}

		if(!PreferenceConnector.readString(getActivity(), "POINTS", "").equals(""))
			missionPoints.setText(PreferenceConnector.readString(getActivity(), "POINTS", ""));
		else
			missionPoints.setText("0");

		if(!PreferenceConnector.readBoolean(getActivity(), "isRunningService", false)){
			timerText.setVisibility(View.GONE);
			timerImage.setVisibility(View.GONE);
		}

		setFont(missionPoints);
		setFont(missiontopBar);
		setFont(timerText);

		if(Constant.buildType.equals("Alpha") || Constant.buildType.equals("Beta") || Constant.buildType.equals("Production")){

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Only the field is cleared; the dialog stays with the running MissionsAsyncTask, which
		// dismisses it.
		if (progressDialog != null)
			progressDialog = null;

		if (mSupersonicAdsAgent != null)
			mSupersonicAdsAgent.applictionPaused();

		//adcolony
		AdColony.pause();
	}


	private void setFont(TextView view){
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "BRLNSDB_1.TTF");
		view.setTypeface(font);
	}



	/**
	 * The display name must match one of five fixed names exactly; any other name builds the
	 * bundle but opens nothing. Example: "Survey Missions" opens SurveyMissions with missiontypeID
	 * "2".
	 */
	private void openMissionScreen(String missiontypeID, String missionType){

		Fragment frag = null; 
		Bundle data = new Bundle();
		data.putString("missiontype", missionType);
		data.putString("missiontypeID", missiontypeID);

		if(missionType.equals("Missions"))
			frag = new InMissions();
		else if(missionType.equals("Special Operations"))
			frag = new SpecialOperations();
		else if(missionType.equals("Survey Missions"))
			frag = new SurveyMissions();
		else if(missionType.equals("Kitchen Patrol"))
			frag = new KitchenPatrols();
		else if(missionType.equals("Video Missions"))
			frag = new VideoMissions();
		
		if (frag != null) {
			frag.setArguments(data);
			replaceFragment(frag);
		}

	}

	/**
	 * Assumes the parent is a BaseContainerFragment; another parent throws ClassCastException and
	 * no parent throws NullPointerException.
	 */
	private void replaceFragment(Fragment frag) {
		((BaseContainerFragment)getParentFragment()).replaceFragment(frag, true);
	}

	/**
	 * Called on the UI thread after the fetch; only the status "Success" takes the list, and any
	 * other, including an empty one after a network error, shows the message and keeps the old list.
	 */
	void onMissionTypesFetched(String message , String status, ArrayList<MissionsHandler> arraylist, MissionsHandler missionHandler){
		if (status.equals("Success")) {
			missionTypes.clear();

			for (int i=0; i<arraylist.size(); i++) {
				MissionsHandler missionType = arraylist.get(i); 
				// Each pair stores the type ID as name and the display name as value; onClick and
				// setCategoryLabels use only the value.
				missionTypes.add(new BasicNameValuePair(missionType.getid(),missionType.getname()));
			}

			// A list without the four entries setCategoryLabels reads (none listed, or cut short by a
			// parse error) leaves the button labels unchanged.
			if(arraylist.size() > 3)				
				setCategoryLabels();

		}else{

			// The builder needs the activity, so the result must arrive while the fragment is
			// attached.
			AlertDialog ad  = new AlertDialog.Builder(getActivity())
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).create();

			ad.setMessage(message);
			ad.show();
		}
	}

	/**
	 * Reads the same positions as onClick, so each row's label matches the screen it opens.
	 * Example: if the server returns three types, index 3 is the appended "Missions" default, so
	 * the kitchen row reads "Missions" and opens InMissions.
	 */
	private void setCategoryLabels() {
		specialOperations.setText(missionTypes.get(0).getValue());
		kitchenPatrols.setText(missionTypes.get(3).getValue());  
		surveyMissions.setText(missionTypes.get(1).getValue());
	}


	@Override
	public void passDataToFragment(String timerValue) {
		timerText.setText(timerValue);

	}


	// Action Listeners

	@Override
	public void onAdFinished(String campaignName, int receivedCredits) {
		Log.d(TAG, "onAdFinished... " + campaignName);
		// Zero credits change nothing; otherwise the credits go to the server under
		// Constant.missionZoneName for a stored USER_ID, or into LOCALPOINTS, and one
		// accomplishment is recorded either way.
		if(receivedCredits !=0){
			if(!PreferenceConnector.readString(getActivity(), "USER_ID", "").equals("")){
				new com.zalvevel.UpdatePointsAsyncTask(getActivity(), PreferenceConnector.readString(getActivity(), "USER_ID", ""), Constant.deviceId, Constant.missionZoneName, String.valueOf(receivedCredits),"").execute();
			}else{
				// LOCALPOINTS holds a number ("0" stored by the start). Example: "10" plus 5 credits
				// is stored as "15".
				int total = Integer.parseInt(PreferenceConnector.readString(getActivity(), "LOCALPOINTS", "")) +receivedCredits;
				PreferenceConnector.writeString(getActivity(), "LOCALPOINTS", Integer.toString(total));
			}
			addCompletedMission(campaignName, String.valueOf(receivedCredits));
		}
	}
	
	@Override
	public void onInitFail(String description) {
		// This text is what the Ultra row shows until a later callback replaces it.
		ultraVideoMessage = "There are no videos available.";
		readyUltraVideo = false;
	}

	@Override
	public void onInitSuccess(BrandConnectParameters campaign) {
		// With no ads, readyUltraVideo keeps its earlier value and only the message changes.
		if (campaign.getAvailableAds() > 0) {
			readyUltraVideo = true;
		} else
			ultraVideoMessage = "No AvailableAds";
	}

	@Override
	public void noMoreOffers() {
		ultraVideoMessage = "No More Offers";
		readyUltraVideo = false;
	}

	@Override
	public void startUltraCPVAarki() {

	}

	AdColonyV4VCAd v4vc_ad;
	@Override
	public void startUltraCPVAdColony() {
    	// The ad object and flag are prepared here; the AdColony row shows the ad.
    	v4vc_ad = new AdColonyV4VCAd("YOUR_ADCOLONY_ZONE_ID").withListener(this);
    	adColonyVideos = true;
	}


	@Override
	public void startUltraCPVFlurry() {
	}

	
	// VIDEO
	boolean superSonicVideos = false;
	@Override
	public void startUltraCPVSSA() {
	   superSonicVideos = true;
	}


	@Override
	public void startUltraCPVSponsorPay() {
	}


	@Override
	public void startUltraCPVTapJoy() {
	}


	@Override
	public void startUltraCPVTrialPay() {

	}


	@Override
	public void startUltraCPVVungle() {
		System.out.println("Response :=  startUltraCPVVungle ");

	}


	@Override
	public void ultraNoMoreCPVOffers() {

	}


	@Override
	public void onAdColonyAdAvailabilityChange(boolean arg0, String arg1) { }


	// AdColony Video 
	boolean adColonyVideos = false;
	/**
	 * Running total of successful AdColony reward amounts for this fragment instance.
	 */
	int ad_colony_total_amount;
	String ad_colony_vc_name = "credits";
	/**
	 * Only successful rewards are credited: to the server under "AdColonyVideo" when a USER_ID is
	 * stored, else to LOCALPOINTS, and each adds one accomplishment row under a fixed name.
	 */
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
    	Log.d(TAG, "AdColonyv4vcreward arrived");
        if(reward.success()) {
        	ad_colony_vc_name = reward.name();
        	ad_colony_total_amount += reward.amount();
        	 
        	if(!PreferenceConnector.readString(getActivity(), "USER_ID", "").equals("")){
				new com.zalvevel.UpdatePointsAsyncTask(getActivity(), PreferenceConnector.readString(getActivity(), "USER_ID", ""), Constant.deviceId, "AdColonyVideo", String.valueOf(reward.amount()),"").execute();
				// POINTS is read right after the update task starts, so the label shows whatever
				// is stored at that moment.
				missionPoints.setText(PreferenceConnector.readString(getActivity(), "POINTS", "0"));
				}else{
    			// Example: LOCALPOINTS "7" and a reward of 3 store "10"; an empty or non-numeric
    			// value throws NumberFormatException.
    			int total = Integer.parseInt(PreferenceConnector.readString(getActivity(), "LOCALPOINTS", "")) + reward.amount();
    			PreferenceConnector.writeString(getActivity(), "LOCALPOINTS", Integer.toString(total));        		
    		}        	 
        	
        	addCompletedMission("Quick Video Mission - Zone 3",String.valueOf(reward.amount()));
        	
            }
        }
	
	// AdColony
	@Override 
	public void onAdColonyAdAttemptFinished(AdColonyAd arg0) { }


	@Override
	public void onAdColonyAdStarted(AdColonyAd arg0) { }

	/**
	 * missionPoints is null until the first initView, so an earlier call is ignored.
	 */
	public void setPoints(String points){
		if (missionPoints != null)
			missionPoints.setText(points);
	}
	
	/**
	 * Each call opens a new data source, adds one accomplishment row and closes it.
	 */
	private void addCompletedMission(String name, String points) {
		Log.d(TAG, "Completed Mission.  " + name + " points: " + points);
		AccomplishmentsDataSource accomplishDB = new AccomplishmentsDataSource(getActivity());
		accomplishDB.open();		
		accomplishDB.createAccomplishmentItem(null, name, "", "", points, "", "");
		accomplishDB.close();
	}
}
