package com.zalvevel;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.zalvevel.account.PickFriendsActivity;
import com.zalvevel.interfaces.DataToFragment;
import com.zalvevel.interfaces.FacebookLoginComm;
import com.zalvevel.kiiplib.BaseFragmentActivity;
import com.zalvevel.welcometour.WelcomeTour;

/**
 * The main screen: four tabs (Missions, Rewards, Accomplishments, Account), each a BaseContainerFragment
 * with its own back stack. Until the welcome tour has been seen, the tour is shown instead.
 */
public class MainActivity extends BaseFragmentActivity implements BaseFragmentActivity.UpdateUITimer {

	/** Set by the login screen, which takes the Facebook profile. */
	public FacebookLoginComm facebookLoginCommunicator;

	private FragmentTabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Until the tour is seen, this finishes and opens the tour instead; return skips the tab
		// setup.
		if (!PreferenceConnector.readBoolean(this, "WELCOMETOUR", false)) {
			startActivity(new Intent(this, WelcomeTour.class));
			finish();
			return;
		}
		// Opened from the tour's "get started": the account tab then opens the login once.
		if (getIntent().getStringExtra("firsttime") != null) {
			PreferenceConnector.writeString(this, "FIRSTTIME", "firsttime");
		}
		// Rewards earned while logged out are added to LOCALPOINTS, so it always holds a number.
		if (PreferenceConnector.readString(this, "LOCALPOINTS", "").equals("")) {
			// Sets the value only when nothing is stored yet.
			PreferenceConnector.writeString(this, "LOCALPOINTS", "0");
		}
		// Replaces Constant.deviceId on every creation.
		Constant.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		setContentView(R.layout.main);
		mTabHost = (FragmentTabHost) findViewById(R.id.tabhost1);
		// setup() must run before any addTab().
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		addTab("Missions", R.drawable.missiongroup, "com.zalvevel.missions.Missions");
		addTab("Rewards", R.drawable.redeemgroup, "com.zalvevel.redeem.RewardsFragment");
		addTab("Accomplishments", R.drawable.accomplishmentgroup, "com.zalvevel.accomplishments.Accomplishments");
		addTab("Account", R.drawable.accountgroup, "com.zalvevel.account.Accounts");
	}

	/**
	 * tag is what currentContainer() looks the container up by; firstScreen is the class
	 * BaseContainerFragment opens first.
	 */
	private void addTab(String tag, int icon, String firstScreen) {
		View indicator = getLayoutInflater().inflate(R.layout.tab_icon, mTabHost.getTabWidget(), false);
		((ImageView) indicator.findViewById(R.id.icon)).setImageResource(icon);
		Bundle args = new Bundle();
		args.putString(BaseContainerFragment.FIRST_SCREEN, firstScreen);
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(indicator), BaseContainerFragment.class, args);
	}

	private BaseContainerFragment currentContainer() {
		// Null until the current tab's container is attached.
		return (BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
	}

	@Override
	public void onBackPressed() {
		BaseContainerFragment container = currentContainer();
		// Back pops inside the current tab first; only on the tab's first screen, or with no
		// container, does the activity handle it.
		if (container == null || !container.popFragment()) {
			super.onBackPressed();
		}
	}

	@Override
	public void passDataToActivity(String command) {
		// The stored flag stops a second start while running and a stop while not running.
		boolean running = PreferenceConnector.readBoolean(this, "isRunningService", false);
		// Order: the flag, then createTimerServiceIntent(), then start the service, then register
		// the receiver for its ticks.
		if (command.equals("Timer Run Now") && !running) {
			PreferenceConnector.writeBoolean(this, "isRunningService", true);
			createTimerServiceIntent();
			startService(intent);
			registerReceiver(broadcastReceiver, new IntentFilter(TimerService.BROADCAST_ACTION));
		} else if (command.equals("Timer Stop Now") && running) {
			PreferenceConnector.writeBoolean(this, "isRunningService", false);
			// The receiver is unregistered before the service stops.
			unregisterReceiver(broadcastReceiver);
			stopService(intent);
			intent = null; // stopped: onDestroy has nothing left to stop
		}
	}

	@Override
	public void passDataForFacebook(String data, boolean permission) {
		// "run" (invite Facebook friends) opens the friend picker once the Facebook session is open;
		// with permission set and no open session, a session is opened (Facebook sign-in) first.
		Session session = Session.getActiveSession();
		if (data.equals("run") && session != null && !session.isClosed()) {
			Intent pickFriends = new Intent(this, PickFriendsActivity.class);
			PickFriendsActivity.populateParameters(pickFriends, null, true, true);
			startActivity(pickFriends);
		} else if (data.equals("run") && permission) {
			// The callback passes permission false, so a session that is still not open does not
			// start another sign-in.
			Session.openActiveSession(this, true, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					passDataForFacebook("run", false);
				}
			});
		}
	}

	/** Hands the timer's text to the screen shown in the current tab. */
	@Override
	public void updateUITimerlist(String counter) {
		BaseContainerFragment container = currentContainer();
		Fragment shown = container == null ? null : container.getShownFragment();
		// With no container, or a screen that is not a DataToFragment, the timer text is dropped.
		if (shown instanceof DataToFragment) {
			((DataToFragment) shown).passDataToFragment(counter);
		}
	}
}
