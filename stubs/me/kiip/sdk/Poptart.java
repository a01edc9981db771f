// Stand-in for the Kiip rewards SDK: the reward dialog, which may carry a notification. No reward
// server is here, so the stand-in never makes one.
package me.kiip.sdk;

import android.content.DialogInterface;

public abstract class Poptart implements DialogInterface {

	public abstract Notification getNotification();
}
