/*
 * Full-screen activity that hosts an ad run by the YuMeInterface singleton. onCreate builds a
 * RelativeLayout holding one FrameLayout, registers itself with the interface and starts a 50 ms
 * timer. When the timer fires on its own thread, the work moves to the UI thread. There it
 * measures the bar heights, sizes the frame to the display minus those bars, hands the frame over
 * as the ad's parent and displays the ad; the activity finishes if that fails. Pressing back, or
 * any pause, ends the activity, and a pause also cancels the pending timer and stops the ad unless
 * back was pressed. The measured bar height is static, so every instance shares it.
 */
package com.zalvevel.missions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class QuickVideoMissionView extends Activity 
{
	private String TAG = "Mission Patrols";

	/**
	 * Static, so the last measurement carries over to later instances; it is 0 until
	 * calculateStatusBarAndTitleBarHeight first runs, and resizeAdLayout subtracts it from the
	 * display height.
	 */
	public static int STATUS_BAR_AND_TITLE_BAR_HEIGHT = 0;
	private RelativeLayout rLayout = null;
	private FrameLayout fLayout = null;
	private YuMeInterface yumeInterface;
	/**
	 * onBackPressed finishes the activity, so onPause follows; this flag keeps onPause from
	 * calling stopAd after backKeyPressed has already been reported.
	 */
	private boolean bBackkeyPressed = false;
	private DisplayMetrics displayMetrics = new DisplayMetrics();


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The theme is applied before super.onCreate so that the window is created with it.
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		yumeInterface = YuMeInterface.getInstance();

		rLayout = new RelativeLayout(this);
		if(rLayout != null) {
			RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			if(rLayoutParams != null) {
				rLayout.setLayoutParams(rLayoutParams);
			}
		}
		fLayout = new FrameLayout(this);
		if(fLayout != null) {
			RelativeLayout.LayoutParams fLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			if(fLayoutParams != null) {
				fLayout.setLayoutParams(fLayoutParams);
			}
		}


		// Android throws if a window feature is requested after setContentView, so this call must
		// stay above it.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);		

		setContentView(rLayout);
		// Removing fLayout before adding it again means repeated calls leave exactly one copy;
		// adding a view that already has a parent would throw.
		createDisplayView();
		yumeInterface.setAdView(this);

		startDelayTimer();		
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);

		handleOrientationChange(newConfig.orientation);

	}
	public void onBackPressed (){
		super.onBackPressed();

		// super.onBackPressed only asks for the activity to finish, and onPause runs afterwards,
		// so the flag is already set by the time onPause checks it.
		bBackkeyPressed = true;
		yumeInterface.backKeyPressed();
		finish();
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		// Every pause ends this activity, so a timer that has not fired yet must not show the ad.
		stopDelayTimer();

		if (!bBackkeyPressed) {
			yumeInterface.stopAd();
			finish();
		}
	}



	public Context getAppContext() 
	{
		return getApplicationContext();

	}

	public Context getActivityContext()
	{
		return this;
	}


	private void createDisplayView() 
	{

		removeViewsFromLayout();
		addViewsToLayout();
	 
	}

	private void addViewsToLayout()
	{
		if(rLayout != null) {
			rLayout.addView(fLayout);
		}
	}

	private void removeViewsFromLayout() 
	{
		if(rLayout != null) {
			rLayout.removeView(fLayout);
		}
	}


	private void handleOrientationChange(int newOrientation) 
	{
		// Only portrait and landscape resize the frame; undefined and square are only logged.
		switch(newOrientation) 
		{
		case Configuration.ORIENTATION_UNDEFINED:
			Log.d(TAG, "New Orientation: UNDEFINED");
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			Log.d(TAG, "New Orientation: PORTRAIT");
			resizeAdLayout();
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			Log.d(TAG, "New Orientation: LANDSCAPE");
			resizeAdLayout();
			break;
		case Configuration.ORIENTATION_SQUARE:
			Log.d(TAG, "New Orientation: SQUARE");
			break;
		}
	}

	public int getStatusBarAndTitleBarHeight() 
	{
		return STATUS_BAR_AND_TITLE_BAR_HEIGHT;
	}

	public void calculateStatusBarAndTitleBarHeight()
	{
		Rect rect = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		// The visible frame's top edge is taken as the status bar height, because the status bar
		// covers the top of the screen.
		int statusBarHeight = rect.top;
		int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		int titleBarHeight = 0;
		// Example: content top at 75 with a status bar of 25 gives a title bar of 50.
		if (contentViewTop > 0) {
			titleBarHeight = contentViewTop - statusBarHeight;
		}

		// Content starting at the very top of the window means no bars take up space, so both
		// heights count as 0.
		if (contentViewTop == 0) {
			statusBarHeight = 0;
		}

		WindowManager  windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		Display display = windowManager.getDefaultDisplay();

		/**
		 * Navigation Bar | When the visible frame ends above the display bottom,
		 * only the title bar height is taken into account
		 */
		if(rect.bottom < display.getHeight()) {
			statusBarHeight = display.getHeight() - rect.bottom;
			STATUS_BAR_AND_TITLE_BAR_HEIGHT = titleBarHeight;
		} else {
			// Example: 25 for the status bar plus 50 for the title bar stores 75.
			STATUS_BAR_AND_TITLE_BAR_HEIGHT = statusBarHeight + titleBarHeight;
		}

		Log.i(TAG, "Status Bar Height: " + statusBarHeight + ", Title Bar Height: " + titleBarHeight);
		Log.i(TAG, "Status Bar & Title Bar Height: " + STATUS_BAR_AND_TITLE_BAR_HEIGHT);
	}


	/**
	 * Timer code
	 */

	private Timer		delayTimer;

	/**
	 * Starts Timer
	 */
	private void startDelayTimer() 
	{
		// The null check stops a second call from scheduling another task while one is pending.
		if(delayTimer == null) 
		{
			// Timer.schedule takes a delay in milliseconds, so the ad starts about 50 ms after
			// onCreate.
			int timeVal = 50;

			delayTimer = new Timer();
			delayTimer.schedule(new TimerTask () {
				@Override
				public void run() {
					// This runs on the Timer's background thread, so onDelayTimerExpired has to
					// post the view work to the UI thread.
					onDelayTimerExpired();
				}
			}, timeVal);
		}
	}

	/**
	 * Stops Timer
	 */
	void stopDelayTimer() {

		if(delayTimer != null) {
			delayTimer.cancel();
			delayTimer = null;
		}
	}

	/**
	 * Timer Expired
	 * Time to start displaying ad Overlay
	 */
	void onDelayTimerExpired() {
		// Clearing delayTimer lets a later startDelayTimer schedule again, and cancelling ends the
		// Timer's thread now that its single task has run.
		stopDelayTimer();
		runOnUiThread(displayAdOnUIThread);
	}

	private Runnable displayAdOnUIThread = new Runnable() 
	{
		@Override
		public void run() 
		{
			try 
			{
				// The height has to be measured before resizing, because resizeAdLayout subtracts
				// it; the parent view has to be set before displayAd.
				calculateStatusBarAndTitleBarHeight();
				resizeAdLayout();
				yumeInterface.setParentView(fLayout);
				boolean retVal = yumeInterface.displayAd();
				if (!retVal)//failed
				{
					finish();
				}
			} catch (Exception e)
			{
				Log.e(TAG,"Exception Displaying Ad.");
				e.printStackTrace();
				// As when the ad cannot be shown, the activity closes rather than stay empty.
				finish();
			}
		}
	};

	void resizeAdLayout() {

		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);

		int displayWidth = displayMetrics.widthPixels;
		int displayHeight = displayMetrics.heightPixels;

		if(rLayout != null) {
			rLayout.setPadding(0, 0, 0, 0); 
		}

		if(fLayout != null) {
			ViewGroup.LayoutParams fLayoutParams = fLayout.getLayoutParams();
			if(fLayoutParams == null) {
				// Example: a 720x1280 display with 75 px of bars gives a 720x1205 frame. Since
				// onCreate already set layout params, the else branch normally runs and changes
				// those params in place.
				fLayoutParams = new FrameLayout.LayoutParams(displayWidth, (displayHeight - STATUS_BAR_AND_TITLE_BAR_HEIGHT));
			} else {
				fLayoutParams.width = displayWidth;
				fLayoutParams.height = displayHeight - STATUS_BAR_AND_TITLE_BAR_HEIGHT;
			}
			fLayout.setLayoutParams(fLayoutParams);
			Log.d(TAG, "Resizing FLayout: Width: " + fLayout.getLayoutParams().width + ", Height: " + fLayout.getLayoutParams().height);
		}
	}
}
