/*
 * Base activity that decides on each start, from stored preferences, whether to run TimerService.
 * When it does, it starts the service and registers a receiver for the service's broadcasts. Each
 * broadcast's "counter" extra is kept as lastUpdateTimer and handed to the subclass through
 * UpdateUITimer. On destroy the last counter is written to "UPDATETIMER" for the next start's
 * decision, and the receiver and service are released when this activity's intent field is set.
 * Subclasses must implement UpdateUITimer, which is checked when a fragment attaches, and
 * FacebookComm's method.
 */
package com.zalvevel.kiiplib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalvevel.PreferenceConnector;
import com.zalvevel.TimerService;
import com.zalvevel.interfaces.DataToActivity;
import com.zalvevel.interfaces.FacebookComm;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class BaseFragmentActivity extends FragmentActivity implements DataToActivity, FacebookComm {
	
	private UpdateUITimer mCallback;
	/**
	 * Taken once, when the activity object is built, so every onStart formats that moment rather
	 * than the time of that start.
	 */
	protected Calendar calendar =Calendar.getInstance();
	public Intent intent;
    /**
     * Latest counter from the service; if no broadcast arrives, onDestroy stores this "0", which
     * on the same date keeps shouldRunTimerService from starting the timer again.
     */
    protected String lastUpdateTimer ="0";
    /**
     * Registered in onStart only on the path that starts the service, so broadcasts reach updateUI
     * only while this activity runs the timer.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	protected void onStart()
	{
		super.onStart();
        // Day, abbreviated month and year in the default locale; only equality with the stored
        // CUREENT_DATE matters.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = df.format(calendar.getTime());

       if(shouldRunTimerService(formattedDate,PreferenceConnector.readString(this,"CUREENT_DATE","")))
       {
        // The timer's start and stop requests read this flag (passDataToActivity); onDestroy
        // goes by this activity's own intent instead.
        PreferenceConnector.writeBoolean(this, "isRunningService", true);
        // Setting intent here is what later tells onDestroy to unregister the receiver and stop
        // the service.
        createTimerServiceIntent();
        startService(intent);
        registerReceiver(broadcastReceiver, new IntentFilter(TimerService.BROADCAST_ACTION));
       }else{
	  PreferenceConnector.writeBoolean(this, "isRunningService", false);
       }
	}

    /**
     * Every true path needs a non-empty USER_ID and stores currentdate as CUREENT_DATE: no stored
     * date starts the timer; the same date starts it unless UPDATETIMER is "0" (an empty value
     * counts as not "0"); a new date resets a non-"0" UPDATETIMER to "180"; a new date with "0"
     * starts without changing it. A logged-out user writes nothing and gets false.
     */
    protected  Boolean shouldRunTimerService(String currentdate,String olddate)
    {
        if(olddate.equals("") && !PreferenceConnector.readString(this,"USER_ID","").equals(""))
         {
           PreferenceConnector.writeString(this,"CUREENT_DATE",currentdate);
           return true;
         }
            else if (currentdate.equals(olddate) && !PreferenceConnector.readString(this,"USER_ID","").equals("")  &&!PreferenceConnector.readString(this,"UPDATETIMER","").equals("0"))
            {
                PreferenceConnector.writeString(this,"CUREENT_DATE",currentdate);
                return true;
             }
            else if( !currentdate.equals(olddate) && !PreferenceConnector.readString(this,"USER_ID","").equals("") && !PreferenceConnector.readString(this,"UPDATETIMER","").equals("0"))
            {
                PreferenceConnector.writeString(this,"UPDATETIMER","180");
                PreferenceConnector.writeString(this,"CUREENT_DATE",currentdate);
                return true;
            }
            else if (!currentdate.equals(olddate) && !PreferenceConnector.readString(this,"USER_ID","").equals("")  )
            {
                PreferenceConnector.writeString(this,"CUREENT_DATE",currentdate);
                return true;
            }
             // Reached when logged out, or when the date is unchanged and UPDATETIMER is "0".
             return false;
    }
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		
		
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Casting this fails at the first fragment attach when the subclass lacks
            // UpdateUITimer, and the rethrow names the activity in its message.
            mCallback = (UpdateUITimer) this;
        } catch (ClassCastException e) {
            throw new ClassCastException(toString()
                    + " must implement UpdateUITimer");
        }
	}


	@Override
	public void passDataToActivity(String command) {
		// For communication between Activity to Fragments.
	}

    protected void createTimerServiceIntent()
    {
        intent = new Intent(this, TimerService.class);
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause()
	{
		 super.onPause();
	}


	//	update  the ui with timer broadcast receiver values
	private  void updateUI(Intent intent)
	{
		 // getStringExtra gives null when the broadcast carries no "counter" extra.
		 String counter=intent.getStringExtra("counter");
         lastUpdateTimer =counter;
		 ((UpdateUITimer) this).updateUITimerlist(counter);
	}

	@Override
	public void onDestroy() {
		    super.onDestroy();
             // Runs even when this activity never started the timer, in which case it stores the
             // initial "0".
             PreferenceConnector.writeString(this, "UPDATETIMER",lastUpdateTimer);
             // Unregister only when this activity registered (its intent is set then, until a stop);
             // unregistering a receiver that was never registered throws. The shared flag is not
             // read here: another activity's onStart may have set it either way.
             if (intent != null) {
                 unregisterReceiver(broadcastReceiver);
                 stopService(intent);
             }
	}
	
	/**
	 * Subclasses implement this to show each counter value the timer service broadcasts.
	 */
	public interface UpdateUITimer
	 {
		public void updateUITimerlist(String counter); 
	 }
}
