/*
 * Listens for a Poptart dialog being shown and dismissed, and for the notification it carries
 * being shown, logging the dismiss and the notification show under one tag.
 */
package com.zalvevel.missions;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import me.kiip.sdk.Notification;
import me.kiip.sdk.Poptart;

public class KiipView implements DialogInterface.OnShowListener,
		DialogInterface.OnDismissListener, Notification.OnShowListener
{

	private static final String TAG = "Mission Patrols";
	KiipView kiipView;
	Activity activity;

	public KiipView(Activity activity)
	{
		this.activity = activity;
		init();
	}

	public void init()
	{
	}

	/** {@inheritDoc} */
	@Override
	public void onShow(DialogInterface dialog)
	{
		// The cast assumes the listener is attached only to Poptart dialogs. Registering itself on
		// the notification is what makes onShow(Notification) fire.
		Poptart poptart = ((Poptart) dialog);
		Notification notification = poptart.getNotification();
		if (null != notification)
		{
			notification.setOnShowListener(this);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		Log.d(TAG, "Poptart#onDismiss");
	}

	/** {@inheritDoc} */
	@Override
	public void onShow(Notification notification)
	{
		Log.d(TAG, "Notification#onShow");
	}
}
