package com.zalvevel.missions;

import android.content.Context;
import android.widget.Toast;

/**
 * Small helpers of the mission screens.
 */
public class Utils {

	/**
	 * Call from a thread with a Looper, normally the main thread.
	 */
	public static void displayShortToastMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
