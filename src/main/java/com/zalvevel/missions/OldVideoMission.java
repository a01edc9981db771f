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

/**
 * Plays a fixed remote video and returns to the previous screen when progress reaches 99 percent.
 */
public class OldVideoMission extends Fragment implements View.OnClickListener {
	private VideoView mVideoView;
	private Button back; 
	private TextView points, timer, topHeader;
	private String current;
	private String url = "http://daily3gp.com/vids/747.3gp";
	ProgressDialog progDailog;
	MyAsync asynTask;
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
	
	boolean runTask = true;


	private void initView() {

		mVideoView = (VideoView)getView().findViewById(R.id.surface_view);
		// The dialog is dismissed only in onPrepared; if the video never prepares, the dialog
		// stays until it is closed some other way.
		progDailog = ProgressDialog.show(getActivity(), "Please wait ...", "Retrieving data ...", true);
		mProgressBar = (ProgressBar)getView().findViewById(R.id.progressbar);

		back = (Button)getView().findViewById(R.id.video_back);
		points = (TextView)getView().findViewById(R.id.video_topbar_points);
		timer = (TextView)getView().findViewById(R.id.video_timer_text);
		topHeader = (TextView)getView().findViewById(R.id.video_topbar_text);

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
			asynTask = new MyAsync();
			asynTask.execute();
		} catch (Exception e) { }
		
	}

	@Override
	public void onDestroy() {
		runTask = false;
		mProgressBar = null;
		super.onDestroy();
		
	}

	private class MyAsync extends AsyncTask<Void, Integer, Void>{
		int duration=0;
		int current=0;

		@Override
		protected Void doInBackground(Void... params) {
			// VideoView is used here from a background thread.
			mVideoView.start();
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					progDailog.dismiss();
					duration = mVideoView.getDuration();
				}
			});

			do{
				current = mVideoView.getCurrentPosition();
				try{
					// duration is 0 until onPrepared runs, so this divides by zero; the catch
					// swallows the error and the loop keeps polling without any delay.
					publishProgress(current*100/duration);
					if(mProgressBar.getProgress() >= 100){
						break;
					}
				}catch(Exception e){
				}
			}while(runTask && mProgressBar.getProgress() <= 100);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			if(runTask){
			// Only an exact value of 99 completes the mission; a jump from 98 straight to 100
			// never triggers it.
			if(values[0]==99){
				callParentMethod("complete");
			}				
			mProgressBar.setProgress(values[0]);
			}
		}
	}


	private void callParentMethod(String mission) {
		// The result is discarded, so completion and the back button behave the same.
		mission.equals("complete");
		getActivity().onBackPressed();
	}

	private void replaceFragment(Fragment frag) {
		((BaseContainerFragment)getParentFragment()).replaceFragment(frag, true);
	}


	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.video_back)
			callParentMethod("incomplete");
	}

	@Override
	public void onPause() {
		mProgressBar.setVisibility(View.GONE);
		// onPause assumes playVideo created the task; if setup failed before that, asynTask is
		// null and this throws.
		asynTask.cancel(true);
		asynTask =null;
		super.onPause();
		
	}

}
