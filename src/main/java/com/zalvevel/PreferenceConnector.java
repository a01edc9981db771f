/*
 * Wraps one private preferences file, ZALVEVEL_PREFERENCES, with typed read and write helpers for
 * strings and booleans. Every write uses commit(), which saves synchronously, so a read right
 * after it sees the value and the caller waits for the disk.
 */
package com.zalvevel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings (user, points, timer state) in one preferences file.
 */
public class PreferenceConnector {

	public static final String PREF_NAME = "ZALVEVEL_PREFERENCES";

	/**
	 * Opened by name on each call, so any Context of the app reaches the same file.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String readString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void writeString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean readBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void writeBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
}
