package com.zalvevel.missions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zalvevel.Constant;

import net.metaps.sdk.Factory;
import net.metaps.sdk.Offer;
import net.metaps.sdk.Receiver;

/**
 * Receives Metaps offer-wall callbacks and keeps a running point total in its own preference file.
 */
public class MetAppsIntegration implements Receiver
{

	/** Key for the setting "Points" value. */
	public static final String POINTS_PARAM = "testPointsAmount";

	/** Name of the preference file. */
	public static final String PREFS_NAME = "MetapsSampleApp2";

	/** Stores the new amount of points. */
	private int points = 0;

	Activity activity;
	InMissions inMissions;

	/**
	 * Only reports the install; it does not initialize the SDK or open the offer wall.
	 */
	public MetAppsIntegration(Activity activity)
	{
		this.activity = activity;
		try
		{
			Factory.runInstallReport();
			showPointsCount();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Initializes the SDK and opens the offer wall before reporting the install; inMissions must
	 * already have a view.
	 */
	public MetAppsIntegration(Activity activity, InMissions inMissions)
	{
		this.activity = activity;
		this.inMissions = inMissions;
		launchOfferWall();

		showPointsCount();

		runInstallReport(inMissions.getView());
	}

	private void launchOfferWall()
	{
		// Shared settings object
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		// load last counter value
		points = settings.getInt(POINTS_PARAM, 0);

		try
		{
			// Initialize SDK
			Factory.initialize(activity, this, //
					"YOUR_METAPS_APP_KEY", // App key for Android
					"YOUR_METAPS_SECRET_KEY", // Secret key for Android
					"YOUR_METAPS_FACTORY_ID", // Factory id
					0); // sandbox mode flag
			Factory.launchOfferWall(activity, Constant.METAPPS_endUserId,
					"REWARD01");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	public void runInstallReport(View v)
	{
		try
		{

			// Start install report
			Factory.runInstallReport();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only logs the failed offer, with one field per line and missing fields as empty strings.
	 */
	@Override
	public boolean finalizeOnError(Offer offer)
	{
		StringBuffer buf = new StringBuffer();
		String appName = null == offer.getAppName() ? "" : offer.getAppName()
				.trim();
		String appId = null == offer.getAppId() ? "" : offer.getAppId().trim();
		String campaignId = null == offer.getCampaignId() ? "" : offer
				.getCampaignId().trim();
		String status = String.valueOf(offer.getStatus());
		String errorCode = null == offer.getErrorCode() ? "" : offer
				.getErrorCode().trim();
		buf.append(appId).append("\n").append(campaignId).append("\n")
				.append(appName).append("\n").append(status).append("\n")
				.append(errorCode);
		Log.e("SampleActivity", buf.toString());

		// Returns true for every failed offer, with no check of its error code.
		return true;
	}

	@Override
	public boolean retrieve(int currencyAmount, Offer offer)
	{
		// add new points to old sum
		updatePointsCount(currencyAmount);
		showPointsCount();
		return true;
	}

	private void showPointsCount()
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// no view shows the point total
			}
		});
	}

	/**
	 * The total is only kept in memory and in PREFS_NAME; the addition is unchecked, so a very
	 * large total would overflow int.
	 */
	private void updatePointsCount(int addedPoints)
	{
		// add new points to old sum
		points += addedPoints;

		// Shared settings object
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Write points
		editor.putInt(POINTS_PARAM, points);

		// Write preferences to file
		editor.commit();
	}
}
