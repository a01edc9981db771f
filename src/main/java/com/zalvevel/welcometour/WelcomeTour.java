/*
 * Runs the three-page welcome tour shown through a ViewPager and its indicator. Page selection
 * drives media: page 1 plays a video, page 2 plays an asset audio track and shows the get-started
 * button, and page 0 stops both. The button records that the tour was seen, opens MainActivity and
 * finishes this activity. onDestroy stops and releases whatever media is still active.
 */
package com.zalvevel.welcometour;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.zalvevel.Constant;
import com.zalvevel.MainActivity;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;

public class WelcomeTour extends FragmentActivity {
	WelcomePagerAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
	private Button getStartedButton;
	/**
	 * Static, so the last selected page stays readable after this activity instance is gone; it is
	 * updated on every page selection.
	 */
	public static int pagerPosition = 0;
	private VideoView videoView;
	public MediaPlayer mediaPlayer;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcometour);
		context = this;

		mAdapter = new WelcomePagerAdapter(context, getSupportFragmentManager());

		mPager = (ViewPager) findViewById(R.id.pager);

		videoView = (VideoView) findViewById(R.id.videoView1);

		mPager.setAdapter(mAdapter);

		getStartedButton = (Button) findViewById(R.id.gettake);
		getStartedButton.setBackgroundResource(R.drawable.skip);
		// Hidden until the last page is selected.
		getStartedButton.setVisibility(View.GONE);
		getStartedButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Constant.showProgressDialog("Please Wait...", context);

				// The flag is saved before MainActivity starts, and finishing this activity
				// removes the tour from the back stack.
				PreferenceConnector.writeBoolean(context, "WELCOMETOUR", true);
				Intent i = new Intent(context, MainActivity.class);
				i.putExtra("firsttime", "firsttime");
				startActivity(i);
				WelcomeTour.this.finish();
				Constant.mHandler.sendEmptyMessage(0);
			}
		});
		mIndicator = (WelcomeTourIndicator) findViewById(R.id.indicator);
		// The page-change listener below is registered on the indicator, which forwards the
		// pager's events to it.
		mIndicator.setViewPager(mPager);

		// pager callbacks
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					pagerPosition = position;
					if (position == 0) {
						stopVideo();
						stopAudio();
						getStartedButton.setVisibility(View.GONE);

					} else if (position == 1) {
						playVideo();
						stopAudio();
						getStartedButton.setVisibility(View.GONE);

					} else if (position == 2) {
						stopVideo();

						// The background is switched to the get-started drawable here and never
						// switched back, since the other pages only hide the button.
						getStartedButton.setBackgroundResource(R.drawable.getstarted);
						playAudio();
						getStartedButton.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}

			});

	}

	public void playVideo() {
		videoView.setVisibility(View.VISIBLE);

		// The video is played from a raw resource through an android.resource URI built from the
		// package name and the resource id.
		String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.invitationmusic;
		Uri uri = Uri.parse(uriPath);
		videoView.setVideoURI(uri);

		videoView.start();

	}

	public void stopVideo() {
		if (videoView != null) {
			videoView.stopPlayback();
			videoView.setVisibility(View.GONE);
		}
	}

	private void playAudio() {
		// A new player is created on each call; stopAudio and onDestroy are the only places that
		// release one.
		mediaPlayer = new MediaPlayer();
		try {
			AssetFileDescriptor descriptor = getAssets().openFd("welcome.mp3");
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());

			// MediaPlayer allows the caller to close the descriptor as soon as setDataSource
			// returns, so it is closed before prepare.
			descriptor.close();
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer player) {
					// Only stops the player; it is released later by stopAudio or onDestroy.
					player.stop();
				}
			});

		} catch (Exception e) {

		}
	}

	public void stopAudio() {
		if (mediaPlayer != null) {
			// The player is set only by playAudio, so before any audio has played there is nothing to stop.
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Repeats stopAudio's cleanup, and stops the video without hiding it since the activity is
		// going away.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;

		}
		if (videoView != null)
			videoView.stopPlayback();

	}

}
