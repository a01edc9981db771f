/*
 * Fragment listing six mission zones, each opening an offer provider: Ultra, Aarki, MetApps,
 * GaltaFen offers, SuperRewards or a GaltaFen popup. A tap on a zone's row or label records the
 * zone name, checks for a stored USER_ID and opens the provider. It sets the static classTag so
 * that the next onResume polls that provider for points and fetches a full-screen Flurry ad.
 * Rewards from Aarki and SuperRewards go to UpdatePointsAsyncTask when logged in, or are added to
 * "LOCALPOINTS" otherwise, and a completed mission is recorded. Ultra's provider count decides
 * which of the first three zones are visible.
 */
package com.zalvevel.missions;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.zalvevel.AllBaseFragment;
import com.zalvevel.BaseContainerFragment;
import com.zalvevel.Constant;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;
import com.zalvevel.data.AccomplishmentsDataSource;
import com.zalvevel.interfaces.DataToFragment;
import com.solrozo.superrewards.SRUserPoints;
import com.solrozo.superrewards.SuperRewards;
import com.galtafen.sdk.GaltaFenAgent;
import com.ultra.sdk.UltraManager;

import java.util.ArrayList;
import java.util.List;

public class InMissions extends AllBaseFragment   implements View.OnClickListener, AarkiIntegration.AarkiIntegrationInterface, DataToFragment,FlurryAdListener,UltraManager.UltraOfferWallListener {

	/**
	 * Passed unchanged to the GaltaFen agent's setCustomParams.
	 */
	private static final String CUSTOM_PARAMS = null;
	private Button back;
	RelativeLayout child_rel_1,child_rel_2,child_rel_3,child_rel_4,child_rel_5,child_rel_6;
	private TextView timer;
	TextView inmission_statictext1,inmission_statictext2,inmission_statictext3,inmission_statictext6,inmission_statictext7;
	/**
	 * Static so the static updatePoints can reach it; it holds the TextView set by the latest
	 * initView.
	 */
	static TextView point;
	private String[] zoneNames = {
			"Mission Zone 1"
			,"Mission Zone 2"
			,"Mission Zone 3"
			,"Mission Zone 4"
			,"Mission Zone 5"
			,"Mission Zone 6"
	};
	private TextView[] missionZone = new TextView[6];
	private int[] missionZone_id = {
			R.id.missionzone_1
			,R.id.missionzone_2
			,R.id.missionzone_3
			,R.id.missionzone_4
			,R.id.missionzone_5
			,R.id.missionzone_6
		
	};
	private ImageView timerImage;
	private MyListener myListener;
	private TextView inmissionHeader;
	private GaltaFenAgent galtaFenAgent;
	FrameLayout  viewGroup;
	FrameLayout frame;

	Context con;

	String clientId = null;
	String itemId = null;
	String superReward_appId = null;
	String superReward_userId  = null;
	int metAppPoint = 0;
	
	SuperRewards superReward;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root, the layout's own root layout_* attributes are not applied.
		return inflater.inflate(R.layout.inmissions, null);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Kept so the Flurry and notification calls can use the activity after this method
		// returns.
		con = getActivity();

		// The provider list arrives in getOfferWallProviders, which changes visibility on views
		// that initView sets on the next line.
		UltraManager.loadUltraOfferWallOrder(con, Constant.ULTRAVIDEO_KEY,PreferenceConnector.readString(getActivity(), "USER_ID", ""), this);

		initView();

		// Offer-wall points of this user reach MyListener; onDestroy stops the agent.
		clientId = PreferenceConnector.readString(getActivity(), "USER_ID", "");
		myListener = new MyListener(this);
		// itemId is still null here, so the agent gets a null item id.
		galtaFenAgent = new GaltaFenAgent(getActivity(), "YOUR_GALTAFEN_APP_ID", "YOUR_GALTAFEN_APP_KEY", clientId, itemId, myListener);
		galtaFenAgent.setCustomParams(CUSTOM_PARAMS);
		galtaFenAgent.start();
	}
	

	public InMissions () {
	}
	
	public void onClick(View v) {
		// Each zone has two click targets, its row layout and its label, which share one case.
		switch (v.getId()) 
		{
			case R.id.inmission_back:
				goBack();
				break;
			case R.id.child_rel_1:
			case R.id.missionzone_1:
				if (enterZone("Mission Patrols Area A"))
					new UltraOfferWall(getActivity());
				break;
			case R.id.child_rel_2:
			case R.id.missionzone_2:
				if (enterZone("Mission Patrols Area B"))
					new AarkiIntegration(getActivity(), this);
				break;
			case R.id.child_rel_3:
			case R.id.missionzone_3:
				if (enterZone("Mission Patrols Area C"))
				{
					// The tag is set only after a successful login check, so a logged-out tap
					// leaves onResume with nothing provider-specific to do.
					classTag = "Metapps";
					new MetAppsIntegration(getActivity(), this);
				}
				break;
			case R.id.child_rel_4:
			case R.id.missionzone_4:
				if (enterZone("Mission Patrols Area D"))
				{
					// Tells onResume to ask GaltaFen for new points when the user comes back.
					classTag = "GaltaFen";
					galtaFenAgent.showOffers();
				}
				break;
			case R.id.child_rel_6:
			case R.id.missionzone_6:
				if (enterZone("Mission Patrols Area F"))
				{
					classTag = "GaltaFen";
					galtaFenAgent.showPopup();
				}
				break;
			case R.id.child_rel_5:
			case R.id.missionzone_5:

			   // Zone 5 skips enterZone and sets classTag before its login check, so onResume runs
			   // superRewardResume even when logged out and adds points to "LOCALPOINTS".
			   activeZone = "Mission Patrols Area E";
				if (Constant.debug) {System.out.println("ZalveVel - InMissions - SuperRewards");}
				classTag ="SuperRewards";
				if (!PreferenceConnector.readString(getActivity(), "USER_ID", "").equals(""))
				{
					new SuperRewardsIntegration(getActivity(),superReward);
				}
				else{
					showDialog("Please login to get this Mission Zone.");
				}
				break;
		}
	}

	/**
	 * Keeps the zone name as zone 5 does; when logged out, asks to log in and returns false.
	 */
	private boolean enterZone(String zone) {
		// Set even when the login check fails; addCompletedMission later records whatever zone was
		// last tapped.
		activeZone = zone;
		if (!PreferenceConnector.readString(getActivity(), "USER_ID", "").equals(""))
		{
			return true;
		}
		showDialog("Please login to get this Mission Zone.");
		return false;
	}

	private void goBack(){
		getActivity().onBackPressed();
	}
	
	private void setFont(TextView t) {
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
				"BRLNSDB_1.TTF");
		t.setTypeface(face);
	}

	private void initView()
	{
		// zoneNames, missionZone and missionZone_id must stay the same length and order.
		for (int i = 0; i < missionZone_id.length; i++) {
			// missionZone_id.length drives the loop, so each id must exist in the inmissions
			// layout as a TextView.
			missionZone[i] = (TextView)getView().findViewById(missionZone_id[i]);
			missionZone[i].setText(zoneNames[i]);
			missionZone[i].setOnClickListener(this);
		}
		back = (Button)getView(). findViewById(R.id.inmission_back);

		timer = (TextView) getView().findViewById(R.id.inmission_timer_text);
		point = (TextView) getView().findViewById(R.id.inmissionpoints);
		inmissionHeader = (TextView) getView().findViewById(R.id.inmission_titlebar);
		timerImage = (ImageView)  getView().findViewById(R.id.inmission_timer_image);
		inmission_statictext1 = (TextView) getView().findViewById(R.id.inmission_statictext1);
		inmission_statictext2 = (TextView) getView().findViewById(R.id.inmission_statictext2);
		inmission_statictext3 = (TextView) getView().findViewById(R.id.inmission_statictext3);
		inmission_statictext6 = (TextView) getView().findViewById(R.id.inmission_statictext6);
		inmission_statictext7 = (TextView) getView().findViewById(R.id.inmission_statictext7);
		
		child_rel_1 = (RelativeLayout) getView().findViewById(R.id.child_rel_1);
		child_rel_2 = (RelativeLayout) getView().findViewById(R.id.child_rel_2);
		child_rel_3 = (RelativeLayout) getView().findViewById(R.id.child_rel_3);
		child_rel_4 = (RelativeLayout) getView().findViewById(R.id.child_rel_4);
		child_rel_5 = (RelativeLayout) getView().findViewById(R.id.child_rel_5);
		child_rel_6 = (RelativeLayout) getView().findViewById(R.id.child_rel_6);

		back.setOnClickListener(this);
		child_rel_1.setOnClickListener(this);
		child_rel_2.setOnClickListener(this);
		child_rel_3.setOnClickListener(this);
		child_rel_4.setOnClickListener(this);
		child_rel_5.setOnClickListener(this);
		child_rel_6.setOnClickListener(this);

		// The flag is written by the hosting activity's onStart, so the timer stays hidden
		// whenever that activity decided not to run the timer service.
		if(PreferenceConnector.readBoolean(getActivity(), "isRunningService", false)==false){
			timer.setVisibility(View.GONE);
			timerImage.setVisibility(View.GONE);
		}
		
		setFont(timer);
		setFont(point);
		setFont(inmissionHeader);
		viewGroup = (FrameLayout) getView().findViewById(R.id.frame);

		// Builds the SuperRewards object only if a user is logged in at this point; otherwise
		// superReward stays null.
		superReward();
		FlurryAds.setAdListener(this);

		// Only "Beta" changes the screen, hiding zones 5 and 6 with their labels; "Alpha" and
		// "Production" keep the layout as inflated.
		if (Constant.buildType.equals("Alpha"))
		{
		}
		else if (Constant.buildType.equals("Beta"))
		{
			inmission_statictext6.setVisibility(View.GONE);
			child_rel_5.setVisibility(View.GONE);
			inmission_statictext7.setVisibility(View.GONE);
			child_rel_6.setVisibility(View.GONE);
		}
		else if (Constant.buildType.equals("Production"))
		{

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(con, "YOUR_FLURRY_API_KEY");
	}
	private String adSpace = "ZalveVel";
	private final String kLogTag = "Flurry - Mission";

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (galtaFenAgent != null) {
			galtaFenAgent.stop();
		}
		// Uses the same ad space and frame that onResume and spaceDidReceiveAd fill.
		FlurryAds.removeAd(con, adSpace, viewGroup);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Shows the stored "POINTS" string, or "0" when none is stored.
		if(!PreferenceConnector.readString(getActivity(), "POINTS", "").equals("")){
			point.setText(PreferenceConnector.readString(getActivity(), "POINTS", ""));
		}else{
			point.setText("0");
		}
		
		// classTag says which provider the user left for, so returning polls only that provider
		// for new points.
		if(classTag.equals("SuperRewards"))
		{
			superRewardResume(); 
		}
		if(classTag.equals("Metapps"))
		{
			// The one-argument constructor is used on return, unlike the two-argument one used
			// when the zone is tapped.
			new MetAppsIntegration(getActivity());
		}
		if(classTag.equals("GaltaFen"))
		{
			galtaFenAgent.queryPoints();
		}
		// Any non-empty tag triggers one ad fetch, skipped in debug builds, and is then cleared so
		// the next resume without a zone tap does nothing.
		if (!classTag.equals(""))
		{	
			if(Constant.debug== false)
			{
			FlurryAds.fetchAd(con, adSpace, viewGroup, FlurryAdSize.FULLSCREEN);
			}
			classTag ="";
		}
	}

	
	private void superReward() {
		if(!PreferenceConnector.readString(getActivity(), "USER_ID", "").equals(""))
		{
			superReward_appId ="YOUR_SUPERREWARDS_APP_ID";
			superReward_userId  = PreferenceConnector.readString(getActivity(), "USER_ID", "");
			superReward = new SuperRewards(getResources(),"com.zalvevel");
		}
    }
	private void superRewardResume() {
		SRUserPoints userPoints = new SRUserPoints(getActivity());
		
		// Point counts are read only when updatePoints reports success.
		if(userPoints.updatePoints( superReward_appId, superReward_userId)) {
			
			int newpoints = userPoints.getNewPoints();
			int totalpoints = userPoints.getTotalPoints();
			
			// Grant the user their points
			if (!PreferenceConnector.readString(getActivity(), "USER_ID", "").equals("") && newpoints > 0) {
				
				// New points are sent as a decimal string, and only this logged-in branch records
				// the zone as a completed mission.
				com.zalvevel.UpdatePointsAsyncTask pointsTask = new com.zalvevel.UpdatePointsAsyncTask(getActivity(),
						PreferenceConnector.readString(getActivity(), "USER_ID", ""),
						Constant.deviceId,
						Constant.missionZoneName,
						Integer.toString(newpoints),
						"");
				pointsTask.execute();
				addCompletedMission(activeZone, "" +newpoints);
			} else if (PreferenceConnector.readString(getActivity(), "USER_ID", "").equals("")) {
				// Logged-out branch: the new points are added to the local total instead of being
				// sent.
				String localPoints = PreferenceConnector.readString(getActivity(), "LOCALPOINTS", "");
				// "LOCALPOINTS" holds a number ("0" stored by the start).
				int total = Integer.parseInt(localPoints) + newpoints;
				localPoints = Integer.toString(total);
				PreferenceConnector.writeString(getActivity(), "LOCALPOINTS", localPoints);
			}
		}
	}

	private void clickmission(String mission)
	{
	}

	private void showDialog(String msg) {
		AlertDialog ad;
		ad = new AlertDialog.Builder(getActivity())
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create();

		ad.setMessage(msg);
		ad.show();
	}
	
	private void replaceFragment(Fragment frag) {

		((BaseContainerFragment) getParentFragment()).replaceFragment(frag, true);
	}
	
	/**
	 * Static, so a tag set before the fragment is recreated is still seen by the new instance's
	 * onResume.
	 */
	private static String classTag ="";
	ArrayList<String> ultraOfferWallProviders;
	private String activeZone = null;

	public void AarkiIntegrationInterfaceResult(String placementId, String reward) {

		// Logged in: the reward string goes to the server task as is; otherwise it is parsed and
		// added locally.
		if (!PreferenceConnector.readString(getActivity(), "USER_ID", "").equals("")) {

			com.zalvevel.UpdatePointsAsyncTask pointsTask = new com.zalvevel.UpdatePointsAsyncTask(getActivity(),
					PreferenceConnector.readString(getActivity(), "USER_ID", ""),
					Constant.deviceId,
					Constant.missionZoneName,
					reward,
					"");
			pointsTask.execute();

		}else{
			String localPoints = PreferenceConnector.readString(getActivity(), "LOCALPOINTS", "");
			// For example, a stored "5" and a reward "10" store "15" ("0" is stored by the start).
			int total = Integer.parseInt(localPoints) + Integer.parseInt(reward);
			localPoints = Integer.toString(total);
			PreferenceConnector.writeString(getActivity(), "LOCALPOINTS", localPoints);
		}

		NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// A tap opens the main screen, the activity that holds this screen's tab.
		Intent notificationIntent = new Intent(con, com.zalvevel.MainActivity.class);
		// SDK 31+ needs the mutability flag.
		PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Uri soundUri = Uri.parse("android.resource://" + con.getPackageName() + "/2130968578");
		// SDK 26+ posts a notification only on a channel, which then carries the sound and vibration.
		NotificationChannel channel = new NotificationChannel("missions", con.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
		channel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
		channel.enableVibration(true);
		nm.createNotificationChannel(channel);
		Notification n = new Notification.Builder(getActivity(), "missions")
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker("Mission Completed!")
				.setWhen(System.currentTimeMillis())
				.setContentTitle(con.getString(R.string.app_name))
				.setContentText("Mission Completed!")
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_VIBRATE)
				.setSound(soundUri)
				.build();
		// Notification id 0 is fixed, so each new mission notice replaces the previous one.
		nm.notify(0, n);

		// Uses the zone from the last tap; a second reward without a new tap finds activeZone null
		// and is recorded as "Mission Patrol".
		addCompletedMission(activeZone, reward);
	}

	public void passDataToFragment(String timerValue)
	{
		// Updates timer
		timer.setText(timerValue);
	
	}

    private  void endsession(Context con,ViewGroup viewgroup)
    {
        if(initialized)
        {
            FlurryAds.removeAd(con, adSpace, viewgroup);
        }
    }
	private static Boolean initialized=false;
	@Override
	public void onAdClicked(String arg0) {
	}
	@Override
	public void onAdClosed(String arg0) {
	}
	@Override
	public void onAdOpened(String arg0) {
	}
	@Override
	public void onApplicationExit(String arg0) {
	}
	@Override
	public void onRenderFailed(String arg0) {
	}
	@Override
	public void onVideoCompleted(String arg0) {
	}
	@Override
	public boolean shouldDisplayAd(String arg0, FlurryAdType arg1) {
		
		return true;
	}
	@Override
	public void spaceDidFailToReceiveAd(String arg0) {
	}
	@Override
	public void spaceDidReceiveAd(String adSpace) {
		// The parameter shadows the field, so the ad is shown in the space Flurry reports, after
		// the frame is made visible.
		viewGroup.setVisibility(View.VISIBLE);
		FlurryAds.displayAd(con, adSpace, viewGroup);
	}
	@Override
	public void onRendered(String arg0) {
	}

	public static void updatePoints(String newPoints){
	    // point is null until some instance has run initView.
	    point.setText(newPoints);
	}

	public void DismissSkyrocket()
	{
		// Unlike onResume, this fetch runs in debug builds too.
		FlurryAds.fetchAd(con, adSpace, viewGroup, FlurryAdSize.FULLSCREEN);
		classTag ="";
	}

	@Override
	public void getOfferWallProviders(List<String> providers) {
	if (Constant.debug){System.out.println("Print providers size :-  "+providers.size());}
	// A fresh copy of the provider list is built on each callback.
	ultraOfferWallProviders = new ArrayList<String>();
	for(int i =0;i<providers.size();i++)
	{
		ultraOfferWallProviders.add(providers.get(i));
	}

	if (Constant.debug){System.out.println("Print providers ultraOfferWallProviders.size1 :-  "+ultraOfferWallProviders.size());}
	
	// One to three providers show that many of the first zones with their labels, for example two
	// providers show zones 1 and 2 and leave zone 3 as it was; zero or more than three fall to the
	// default case.
	switch (ultraOfferWallProviders.size()) 
	{
    case 1:
	child_rel_1.setVisibility(View.VISIBLE);
	inmission_statictext1.setVisibility(View.VISIBLE);
     break;
    
    case 2:
	child_rel_1.setVisibility(View.VISIBLE);
	child_rel_2.setVisibility(View.VISIBLE); 
	inmission_statictext1.setVisibility(View.VISIBLE);
	inmission_statictext2.setVisibility(View.VISIBLE); 
		
	break;
		
	case 3:
	child_rel_1.setVisibility(View.VISIBLE);
	child_rel_2.setVisibility(View.VISIBLE); 
	child_rel_3.setVisibility(View.VISIBLE);
	inmission_statictext1.setVisibility(View.VISIBLE);
	inmission_statictext2.setVisibility(View.VISIBLE); 
	inmission_statictext3.setVisibility(View.VISIBLE); 
		
	break;
		
	default:
	// Hides all of the first three zones and their labels.
	child_rel_1.setVisibility(View.GONE);
	child_rel_2.setVisibility(View.GONE); 
	child_rel_3.setVisibility(View.GONE);
	inmission_statictext1.setVisibility(View.GONE);
	inmission_statictext2.setVisibility(View.GONE); 
	inmission_statictext3.setVisibility(View.GONE); 
	
	
	break;
	}
}

    /**
     * Stores a completed-mission record, with "Mission Patrol" as the name when none is set, closes
     * the data source and clears activeZone.
     */
    private void addCompletedMission(String name, String points)
	{
		if(name == null)
			name = "Mission Patrol";

		Log.d("InMissions", "Completed Mission.  " + name + " points: " + points);

		AccomplishmentsDataSource accomplishDB = new AccomplishmentsDataSource(this.getActivity());
		accomplishDB.open();
		// Only the name and points are filled; the other fields are empty strings and the first is
		// null.
		accomplishDB.createAccomplishmentItem(null, name, "", "", points, "", "");
		accomplishDB.close();

		// Clearing it stops a later reward that has no new zone tap from being credited to this
		// zone.
		activeZone = null;
	}
}
