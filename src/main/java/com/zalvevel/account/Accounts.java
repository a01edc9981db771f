/*
 * Shows the account screen in one of two layouts, signed in or signed out, chosen by whether the
 * stored USER_ID preference is non-empty. Stored preferences hold the session state. initView
 * reads them to fill the points, ticket badge, names and referral code, and the logout branch of
 * onClick blanks them. Click listeners are bound in onResume and removed in onPause, so onClick
 * only runs while the fragment is resumed. onClick swaps in another fragment through the parent
 * BaseContainerFragment, clears the session, or opens the sharing, support mail or help popup,
 * while the host activity receives timer and Facebook requests and pushes timer text back through
 * passDataToFragment.
 */
package com.zalvevel.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.zalvevel.AllBaseFragment;
import com.zalvevel.BadgeView;
import com.zalvevel.BaseContainerFragment;
import com.zalvevel.Constant;
import com.zalvevel.GetPointsAsyncTask;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;
import com.zalvevel.Twitter_code.Twitt_Sharing;
import com.zalvevel.interfaces.DataToActivity;
import com.zalvevel.interfaces.DataToFragment;
import com.zalvevel.interfaces.FacebookComm;
import com.zalvevel.redeem.BuyTickets;
import com.zalvevel.redeem.MyTickets;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles three callbacks: button taps, timer text sent by the host activity, and the cancel of
 * the help popup, which stops the help audio.
 */
public class Accounts extends AllBaseFragment implements View.OnClickListener,DataToFragment,PopUpViewForPromoInformation.OnPromoInformationCancelListener {

	private Button accountLogin,accountLogout,editShipping,share;
	private TextView accountPoints,header,profiledetailText,referralText;
	private TextView shippingFirstName,shippingLastName,timerText,accountstaticText;
	private RelativeLayout shippingView,referralView;
	private Button myTicket,buyTicket,help,support;
	private LinearLayout ticketRel;
	private ImageView timerImage;

	/**
	 * Null until onAttach runs, which is why each call through these fields is preceded by a null
	 * check.
	 */
	DataToActivity activityCommunicator;
	FacebookComm facebookCommunicator;
    /**
     * Holds at most one help-audio player at a time; stopAudio depends on null meaning there is
     * none to release.
     */
    private MediaPlayer mp;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the keyboard closed when the screen first appears; onResume also hides it in case
		// a focused view opened it.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Inflated with a null parent, so layout params on the layout's root are not taken from a
		// container.
		return inflater.inflate(R.layout.account, null);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here and not in onCreateView because initView calls getView(), which
		// stays null until onCreateView has returned.
		initView();


	}

	private void initView(){
		accountLogin = (Button)getView().findViewById(R.id.account_exchange_login);
		accountLogout = (Button)getView().findViewById(R.id.account_exchange_logout);
		support  = (Button)getView().findViewById(R.id.support);
		help  = (Button)getView().findViewById(R.id.help);
		editShipping = (Button)getView().findViewById(R.id.edit_shippingdetail);
		share = (Button)getView().findViewById(R.id.share_detail);
		myTicket = (Button)getView().findViewById(R.id.account_my_tickets);
		buyTicket = (Button)getView().findViewById(R.id.account_buy_tickets);
		accountPoints = (TextView)getView().findViewById(R.id.account_points);
		timerText = (TextView)getView().findViewById(R.id.account_timer_text);
		header = (TextView)getView().findViewById(R.id.account_topbar_text);
		accountstaticText = (TextView)getView().findViewById(R.id.account_text);
		referralText = (TextView)getView().findViewById(R.id.referral_static_text);
		profiledetailText = (TextView)getView().findViewById(R.id.profile_static_text);
		timerImage = (ImageView)getView().findViewById(R.id.account_timer_image);
		shippingFirstName = (TextView)getView().findViewById(R.id.shippingcontent_fname);
		shippingLastName = (TextView)getView().findViewById(R.id.shippingcontent_lname);
		shippingView = (RelativeLayout)getView().findViewById(R.id.shippingcontent);
		referralView = (RelativeLayout)getView().findViewById(R.id.sharecontent_image);
		ticketRel = (LinearLayout)getView().findViewById(R.id.account_tickets_rel);


		// An empty USER_ID means signed out; any non-empty value is treated as a signed-in user.
		if(!PreferenceConnector.readString(getActivity(), "USER_ID", "").equals("")){
			
			// Asks the host activity to start its countdown; the values it produces come back
			// through passDataToFragment.
			if(activityCommunicator != null)
				activityCommunicator.passDataToActivity("Timer Run Now");
			
			ticketRel.setVisibility(View.VISIBLE);
			BadgeView badge = new BadgeView(getActivity(), myTicket);
			badge.setTextAppearance(getActivity().getApplicationContext(), R.style.BadgeText);        	
			// The badge shows the TICKETS string exactly as stored, which is empty if it was never
			// written or was cleared at logout.
			badge.setText(PreferenceConnector.readString(getActivity(), "TICKETS", ""));
			badge.show();
			accountLogout.setVisibility(View.VISIBLE);
			shippingView.setVisibility(View.VISIBLE);
			referralView.setVisibility(View.VISIBLE);
			accountLogin.setVisibility(View.GONE);
			accountstaticText.setVisibility(View.GONE);

			if(PreferenceConnector.readString(getActivity(), "FIRSTNAME", "").equals("")){
				shippingFirstName.setVisibility(View.VISIBLE);
			}
			if(PreferenceConnector.readString(getActivity(), "LASTNAME", "").equals("")){
				shippingLastName.setVisibility(View.VISIBLE);
			}
			
			shippingFirstName.setText(PreferenceConnector.readString(getActivity(), "FIRSTNAME", ""));
			shippingLastName.setText(PreferenceConnector.readString(getActivity(), "LASTNAME", ""));
			referralText.setText("Your Referral Code is: "+PreferenceConnector.readString(getActivity(), "REFERRALCODE", ""));

			// Runs in the background, so the points label set further down reads the POINTS value
			// stored before this request completes.
			new GetPointsAsyncTask(getActivity(), PreferenceConnector.readString(getActivity(), "USER_ID", ""),Constant.deviceId).execute();
		}
		else{
			accountLogout.setVisibility(View.GONE);
			shippingView.setVisibility(View.GONE);
			referralView.setVisibility(View.GONE);
			accountLogin.setVisibility(View.VISIBLE);
			accountstaticText.setVisibility(View.VISIBLE);
		}
		// isRunningService defaults to false, so with no stored flag the timer text and image are
		// hidden.
		if(!PreferenceConnector.readBoolean(getActivity(),"isRunningService",false)){
			timerText.setVisibility(View.GONE);
			timerImage.setVisibility(View.GONE);
		}
		
	
		// POINTS defaults to "0", so a user with no stored points sees 0 and not blank text.
		accountPoints.setText(PreferenceConnector.readString(getActivity(), "POINTS", "0"));
		setFont(accountPoints);
		setFont(timerText);
		setFont(header);
		setFont(referralText);
		setFont(profiledetailText);

		// The token is cached in the static Constant.deviceToken. Registration is requested only
		// when neither the cache nor GCMRegistrar has one, and register returns at once, so no
		// token is available during this call.
		if(Constant.deviceToken.equals("")){
			Constant.deviceToken  = GCMRegistrar.getRegistrationId(getActivity());
			if(Constant.deviceToken.equals("")){
				GCMRegistrar.register(getActivity(), "YOUR_GCM_SENDER_ID");	
			}			
		}
		// Arguments are optional, but when present they must hold both referralCode and
		// isRegister: getString returns null for a missing key, and calling equals on it would
		// throw.
		Bundle bundle = getArguments();
		if(bundle!=null){
			if(!bundle.getString("referralCode").equals("") && bundle.getString("isRegister").equals("1")){
				AlertDialog ad = new AlertDialog.Builder(getActivity()).setPositiveButton("Ok", new DialogInterface.OnClickListener(){

					/** Called when OK button is clicked */
					@Override
					public void onClick(DialogInterface dialog, int which) {
						/** Close the dialog window */
						dialog.dismiss();        
					}
				}).create();
				ad.setMessage(getResources().getString(R.string.already_register));
				ad.show();
			}
		}
		// FIRSTTIME works as a one-shot flag. It is blanked before navigating, so the login screen
		// is opened only on the first pass and not each time this screen is rebuilt.
		if(!PreferenceConnector.readString(getActivity(), "FIRSTTIME", "").equals("")){
			PreferenceConnector.writeString(getActivity(), "FIRSTTIME", "");

			Fragment frag = new LoginScreen();
			if (frag != null) {
				replaceFragment(frag,false);
			}
        }
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listeners are attached on every resume and detached in onPause, so taps between onPause
		// and the next onResume do nothing.
		accountLogin.setOnClickListener(Accounts.this);
		accountLogout.setOnClickListener(Accounts.this);
		editShipping.setOnClickListener(Accounts.this);
		support.setOnClickListener(Accounts.this);
		share.setOnClickListener(Accounts.this);
		myTicket.setOnClickListener(Accounts.this);
		buyTicket.setOnClickListener(Accounts.this);
		help.setOnClickListener(Accounts.this);

		// The keyboard is hidden on a Timer thread after 100 ms; the timer ends with its one task.
		// Nothing is done if the fragment has been detached by then.
		try {
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					timer.cancel();
					Activity activity = getActivity();
					if (activity == null)
						return;
					InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
							Context.INPUT_METHOD_SERVICE);

					// getCurrentFocus is null when no view has focus; then there is no window
					// token to pass and the keyboard is left as it is.
					View focus = activity.getCurrentFocus();
					if (focus != null) {
						inputManager.hideSoftInputFromWindow(focus.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}

				}
			}, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		// This list must name the same buttons as onResume, or a listener would stay bound while
		// paused or never be restored.
		accountLogin.setOnClickListener(null);
		accountLogout.setOnClickListener(null);
		editShipping.setOnClickListener(null);
		support.setOnClickListener(null);
		share.setOnClickListener(null);
		myTicket.setOnClickListener(null);
		buyTicket.setOnClickListener(null);
		help.setOnClickListener(null);
		
		super.onPause();
	}
	private void setFont(TextView textView){
		// Reads the font from the assets on every call; the name must match a file in the app's
		// assets or createFromAsset fails.
		Typeface face= Typeface.createFromAsset(getActivity().getAssets(),"BRLNSDB_1.TTF");
		textView.setTypeface(face);	
	}


	/**
	 * Delegates to the parent fragment, so this fragment must sit inside a BaseContainerFragment;
	 * any other parent fails the cast, and no parent gives a NullPointerException.
	 */
	private void replaceFragment(Fragment frag, boolean addToBackStack) {
		((BaseContainerFragment) getParentFragment()).replaceFragment(frag,true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Both casts require the host activity to implement FacebookComm and DataToActivity;
		// otherwise attaching throws ClassCastException.
		facebookCommunicator= (FacebookComm) activity;
		
		activityCommunicator = (DataToActivity) activity;
	}

	@Override
	public void onClick(View v) {

		// The tapped view's id selects one action; ids not listed fall through and do nothing.
		Fragment frag=null;
		
		switch(v.getId()){
		case R.id.account_exchange_login:
				frag = new LoginScreen();
				if (frag != null) {
					replaceFragment(frag,false);
				}
			break;
		case R.id.account_exchange_logout:
			
			// Stops the activity's countdown first, so no more timer text arrives for a logged-out
			// screen.
			if(activityCommunicator != null)
				activityCommunicator.passDataToActivity("Timer Stop Now");
						
			// Also closes any open Facebook session and deletes its cached token, so the next
			// Facebook login starts over.
			Session session = Session.getActiveSession();
			if(session != null && !session.isClosed())
				session.closeAndClearTokenInformation();
			
			timerText.setVisibility(View.GONE);
			timerImage.setVisibility(View.GONE);
			
			// Blanking USER_ID is what marks the user as signed out for initView and for the
			// shipping-edit check; the other keys drop stored account data.
			PreferenceConnector.writeString(getActivity(), "USER_ID","");
			PreferenceConnector.writeString(getActivity(), "ADDRESS1", "");
			PreferenceConnector.writeString(getActivity(), "ADDRESS2", "");
			PreferenceConnector.writeString(getActivity(), "ZIPCODE", "");
			PreferenceConnector.writeString(getActivity(), "COUNTRY", "");
			PreferenceConnector.writeString(getActivity(), "CITY", "");
			PreferenceConnector.writeString(getActivity(), "POINTS", "0");
			PreferenceConnector.writeString(getActivity(), "REFERRALCODE", "");
			PreferenceConnector.writeString(getActivity(), "TICKETS", "");
			PreferenceConnector.writeString(getActivity(), "USER_EMAIL", "");
			
			accountLogout.setVisibility(View.GONE);
			accountLogin.setVisibility(View.VISIBLE);
			shippingView.setVisibility(View.GONE);
			referralView.setVisibility(View.GONE);
			ticketRel.setVisibility(View.GONE);
			accountstaticText.setVisibility(View.VISIBLE);
			// Reads back the "0" just written, so the points label shows 0 after logout.
			accountPoints.setText(PreferenceConnector.readString(getActivity(), "POINTS", ""));
			break;
		case R.id.edit_shippingdetail:
			// Shipping details open only for a signed-in user; for anyone else the tap does
			// nothing.
			if(!PreferenceConnector.readString(getActivity(), "USER_ID", "").equals("")){
				frag = new AccountUpdate();
				if (frag != null) {
					replaceFragment(frag,true);
				}
			}
			break;
		case R.id.share_detail:

			// All three invite texts embed the stored referral code; an empty code leaves nothing
			// after the label.
			final String twitterText ="I want to personally invite you to join me as a beta user of Mission Patrols. Use this referral code: "+PreferenceConnector.readString(getActivity(), "REFERRALCODE", "")+"\n\nLink: http://tracking.invite-link.example/SH2FL";
			final String emailText ="Hi,\n\nI want to personally invite you to join me as a beta user in a hot new application, Mission Patrols!\n\n" +
					"Mission Patrols is a powerful reward system that enables users to earn points for completing daily online activities. " +
					"Your reward points can be used to earn hot electronics and other items from stores nationwide.\n\n" +
					"There's a short Youtube video you can watch to learn more:\ufffdhttp://youtu.be/BmZ_4PD-h7k\n\n" +
					"As a beta user you'll earn 75 points just for signing up, plus an additional 75 points everytime you refer a friend!\n\n" +
					"My referral code is: "+PreferenceConnector.readString(getActivity(), "REFERRALCODE", "")+"\n\n" +
					"Download Mission Patrols now and mention my referral code when you register.\n\n" +
					"Click the link below to get started:\n\n" +
					"http://tracking.invite-link.example/SH2FF\n\n" +
					"*Unfortunately, the Mission Patrols beta is for Android users only. We'll be sure to let you know as soon as it's available on your favorite iOS device.";
			final String smsText ="I want to personally invite you to join me as a beta user of Mission Patrols. Use this referral code: "+PreferenceConnector.readString(getActivity(), "REFERRALCODE", "")+"\n\nLink: http://tracking.invite-link.example/SH2FJ";
			
			
			LayoutInflater layoutInflater 
			= (LayoutInflater)getActivity().getBaseContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			
			// Inflated with no parent because the PopupWindow provides the container.
			final View popupView = layoutInflater.inflate(R.layout.invite, null); 
			final PopupWindow popupWindow = new PopupWindow(
					popupView, 
					ViewGroup.LayoutParams.WRAP_CONTENT,  
					ViewGroup.LayoutParams.WRAP_CONTENT);  
			// Focusable lets the popup's buttons take focus and input while it is shown.
			popupWindow.setFocusable(true);

			// The tapped share button is used only for its window token; the popup is centred in
			// that window.
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			RelativeLayout close = (RelativeLayout)popupView.findViewById(R.id.invite_close);
			Button emailButton = (Button)popupView.findViewById(R.id.invite_email);	
			Button fbButton = (Button)popupView.findViewById(R.id.invite_fb);
			Button twitterButton = (Button)popupView.findViewById(R.id.invite_twitter);
			Button smsButton = (Button)popupView.findViewById(R.id.invite_sms);

			// Every popup button dismisses the popup before acting, so it is gone before the
			// chosen share screen opens.
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			emailButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					inviteEmail("Mission Patrols - Referral Code", emailText);
				}
			});
			fbButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					inviteFB();
				}
			});
			twitterButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					inviteTwitter(twitterText);
				}
			});
			smsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					inviteSMS(smsText);
				}
			});

			break;
		case R.id.support:
			
			
			// Builds a plain-text mail with a fixed recipient and subject; the loop below only
			// narrows which app receives it.
			Intent supportMail = new Intent(Intent.ACTION_SEND);
			supportMail.setType("text/plain");
			supportMail.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
			supportMail.putExtra(Intent.EXTRA_SUBJECT, "Mission Patrols - Support");
			
			PackageManager pm = getActivity().getPackageManager();
			List<ResolveInfo> matches = pm.queryIntentActivities(supportMail, 0);

			// Prefer the Gmail app when it is installed
			ResolveInfo best = null;
			// When several apps match, the last one wins; with none, the intent stays implicit and
			// the system chooses, and with no handler at all startActivity throws
			// ActivityNotFoundException.
			for (final ResolveInfo info : matches)
				if (info.activityInfo.packageName.endsWith(".gm") ||
						info.activityInfo.name.toLowerCase().contains("gmail"))
					best = info;
			if (best != null)
				supportMail.setClassName(best.activityInfo.packageName, best.activityInfo.name);
			getActivity().startActivity(supportMail);
			
			break;
		case R.id.account_my_tickets:
			// The ticket screens are opened through the parent container, like the other
			// navigation targets.
			frag = new MyTickets();
			if (frag != null) {
				replaceFragment(frag,true);
			}
			break;
		case R.id.account_buy_tickets:
			frag = new BuyTickets();
			if (frag != null) {
				replaceFragment(frag,true);
			}
			break;

        case R.id.help:
            // A new MediaPlayer is made on every Help tap; the old one is released first.
            stopAudio();
            mp = new MediaPlayer();
            playAudio();
            // The popup reports its close through onPromoInformationCancel, which stops the audio
            // started just above.
            new PopUpViewForPromoInformation(getActivity(), this).show();
             break;
		}
	}

    @Override
    public void onPromoInformationCancel(String action) {
        // Called when the help popup is cancelled; the action string is not used.
        stopAudio();
    }


    private void playAudio() {
        try {

            // Needs the fresh player created in the Help branch. The asset must be stored
            // uncompressed for openFd to work, and any exception leaves mp unstarted, though
            // stopAudio still releases it later.
            AssetFileDescriptor afd =  getActivity().getAssets().openFd("welcome.mp3");
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            // The descriptor can be closed as soon as setDataSource returns, because the player
            // keeps its own reference to the data.
            afd.close();

            // prepare is synchronous and blocks the UI thread until the file is ready, and start
            // may only follow a successful prepare.
            mp.prepare();
            mp.start();

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When playback finishes the player is only stopped; stopAudio releases it.
                    mp.stop();
                }

            });
        } catch (Exception e) {

        }

    }


    /**
     * Stop Audio file playback and release the player.
     */
    public void stopAudio() {
        // Stops the player if it is still playing; a player that is stopped or failed to prepare
        // is released too.
        if (mp != null) {

            if (mp.isPlaying())
                mp.stop();
            mp.release();
            mp = null;
        }
    }

	/**
	 * Sends the subject and body to an app accepting plain-text ACTION_SEND and prefers a mail
	 * client by the same package and name test as the support branch. No recipient is set, so the
	 * user enters one.
	 */
	public void inviteEmail(String subject,String content){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);

		intent.putExtra(Intent.EXTRA_TEXT, content);

		PackageManager pm = getActivity().getPackageManager();
		List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);

		ResolveInfo best = null;
		for (final ResolveInfo info : matches)
			if (info.activityInfo.packageName.endsWith(".gm") ||
					info.activityInfo.name.toLowerCase().contains("gmail"))
				best = info;
		if (best != null)
			intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
		getActivity().startActivity(intent);
	}

	private void inviteFB(){
		// Only signals the host activity, which carries out the Facebook invite; before onAttach
		// nothing happens.
		if(facebookCommunicator != null)
		facebookCommunicator.passDataForFacebook("run",true);
	}

	public void inviteTwitter(String message){
		// Makes a new sharing helper on each tap, using the app keys held in Constant, and passes
		// it the invite text.
		Twitt_Sharing twitt = new Twitt_Sharing(getActivity(),Constant.TWITTER_CONSUMER_KEY,Constant.TWITTER_SECRET_KEY);
		twitt.shareToTwitter(message);
	}

	public void inviteSMS(String content){
		try {
			// Opens the messaging app with the body prefilled through the sms_body extra. setType
			// clears the data URI set by the constructor, so only the type picks the target, and a
			// failure such as no matching app is caught and logged.
			Uri smsUri = Uri.parse("tel:");
			Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
			intent.putExtra("sms_body", content ); 
			intent.setType("vnd.android-dir/mms-sms");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void passDataToFragment(String timerValue) {
		// Shows each value from the host activity unchanged; it must only be called after
		// initView, since timerText is null until then.
		timerText.setText(timerValue);
		
	}



}
