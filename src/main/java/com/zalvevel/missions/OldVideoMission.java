/*
 * Plays a fixed remote video in a VideoView, with the stored points, a progress dialog until
 * playback is prepared, and a progress bar filled by ProgressTask. The task's background loop
 * publishes percent values every 100 ms while the UI thread reads the playback position; both
 * sides share runTask, duration and current. Reaching 99 percent or tapping back leaves through
 * the activity's back action; onPause cancels the task and onDestroy clears runTask.
 */
package com.zalvevel.missions;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalvevel.BaseContainerFragment;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;

public class OldVideoMission extends Fragment implements View.OnClickListener {
	private VideoView mVideoView;
	private Button back; 
	private TextView points, timer, topHeader;
	private String current;
	private String url = "http://daily3gp.com/vids/747.3gp";
	ProgressDialog progressDialog;
	ProgressTask progressTask;
	ProgressBar mProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.videomission, null);
	}
	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	/**
	 * Shared by the polling loop and the UI thread; cleared on completion or in onDestroy.
	 */
	boolean runTask = true;


	private void initView() {

		mVideoView = (VideoView)getView().findViewById(R.id.surface_view);
		// The dialog is dismissed in onPrepared, when the video fails to load, or with the screen
		// in onDestroy.
		progressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Retrieving data ...", true);
		mProgressBar = (ProgressBar)getView().findViewById(R.id.progressbar);

		back = (Button)getView().findViewById(R.id.video_back);
		points = (TextView)getView().findViewById(R.id.video_topbar_points);
		timer = (TextView)getView().findViewById(R.id.video_timer_text);
		topHeader = (TextView)getView().findViewById(R.id.video_topbar_text);

		// A max of 100 makes the bar's progress a percentage of the video.
		mProgressBar.setProgress(0);
		mProgressBar.setMax(100);
		
		back.setOnClickListener(this);

		if(!PreferenceConnector.readString(getActivity(), "POINTS", "").equals(""))
			points.setText(PreferenceConnector.readString(getActivity(), "POINTS", ""));
		else
			points.setText("0");

		topHeader.setText(R.string.video_topbar);

		setFont(topHeader);
		setFont(points);
		setFont(timer);
		playVideo();
	}

	private void setFont(TextView view){
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "BRLNSDB_1.TTF");
		view.setTypeface(font);
	}

	private void playVideo() {
		try {
			mVideoView.setVideoURI(Uri.parse(url));
			mVideoView.requestFocus();
			mVideoView.start();
			progressTask = new ProgressTask();
			progressTask.execute();
		} catch (Exception e) { }
		
	}

	@Override
	public void onDestroy() {
		// runTask is cleared before the bar is nulled; the loop condition checks runTask first, so
		// it ends without reading the null bar, and a read inside the try is caught.
		runTask = false;
		mProgressBar = null;
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
		
	}

	private class ProgressTask extends AsyncTask<Void, Integer, Void>{
		int duration=0;
		int current=0;

		@Override
		protected void onPreExecute() {
			// VideoView is used only on the UI thread; the listeners are set before the video can
			// prepare or fail.
			mVideoView.start();
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					progressDialog.dismiss();
					// duration is in milliseconds, the same unit getCurrentPosition returns.
					duration = mVideoView.getDuration();
				}
			});
			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					progressDialog.dismiss();
					// Returning false leaves the error to VideoView's own handling.
					return false;
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			do{
				try{
					// duration is 0 until onPrepared runs, and nothing is published until then;
					// current is read on the UI thread in onProgressUpdate. The loop polls every
					// 100 ms.
					if(duration > 0)
						publishProgress(current*100/duration);
					if(mProgressBar.getProgress() >= 100){
						break;
					}
					Thread.sleep(100);
				}catch(Exception e){
				}
			}while(runTask && mProgressBar.getProgress() <= 100);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			if(runTask){
			current = mVideoView.getCurrentPosition();
			// 99 or more completes the mission, once: runTask then stops the polling.
			if(values[0]>=99){
				runTask = false;
				goBack("complete");
			}				
			mProgressBar.setProgress(values[0]);
			}
		}
	}


	/**
	 * Both "complete" and "incomplete" lead to the activity's back action.
	 */
	private void goBack(String mission) {
		mission.equals("complete");
		getActivity().onBackPressed();
	}

	private void replaceFragment(Fragment frag) {
		((BaseContainerFragment)getParentFragment()).replaceFragment(frag, true);
	}


	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.video_back)
			goBack("incomplete");
	}

	@Override
	public void onPause() {
		// Hides the bar; cancel(true) below interrupts the polling sleep and stops publishProgress
		// from delivering further updates.
		mProgressBar.setVisibility(View.GONE);
		// The task is null after an earlier pause, or when playVideo failed before creating it.
		if (progressTask != null)
			progressTask.cancel(true);
		progressTask =null;
		super.onPause();
		
	}

}
