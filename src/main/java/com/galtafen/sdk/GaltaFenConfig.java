/*
 * Holds constants shared by the agent and its activities, plus settings that the remote
 * configuration reply may replace at runtime. The replaceable values sit in atomic holders because
 * the configuration thread writes them while other threads read them. fromJson applies each key
 * found in the reply on its own.
 */
package com.galtafen.sdk;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

final class GaltaFenConfig {
	// Static relevant strings
	static final String LOG_TAG = "GaltaFen";
	
	// Internal helper keys
	static final String EXTRA_VERBOSE = "verbose";
	static final String EXTRA_PREF_KEY = "prefKey";
	static final String EXTRA_MARGINS = "margins";
	
	// Cache/views related
	static final String PREFS_OFFERS_CACHE = "offers_cache";
	static final String PREFS_POPUP_APPS_CACHE = "popup_apps_cache";
	static final String PREFS_POPUP_VIDEO_CACHE = "popup_video_cache";
	static final String PREFS_DEVICE_ID = "android_id";

	// Remote configuration endpoint; the values below can be overridden by it
	static final String CONFIG_URL = "http://mobile.offerwall.example/config?app_id=%s&client_id=%s&uuid=%s&sdk=%s&UA=2";

	/**
	 * Readers should call get() at each use rather than keep a copy, or they miss values set by
	 * fromJson.
	 */
	static AtomicReference<String> GET_POINTS_URL = new AtomicReference<String>("https://manage.offerwall.example/MobileAPI/GetPointsApi");
	static AtomicReference<String> OFFERS_URL_PREFIX = new AtomicReference<String>("http://offers.offerwall.example/show?");
	static AtomicReference<String> BASE_URL = new AtomicReference<String>("http://offers.offerwall.example/");
	static AtomicReference<Pattern> INTERNAL_URL_PATTERN = new AtomicReference<Pattern>(Pattern.compile("http[:/\\w]{4,15}\\.offerwall\\.example/\\S+"));
	static AtomicReference<Pattern> INTERNAL_COMMAND_PATTERN = new AtomicReference<Pattern>(Pattern.compile("https?://\\$([\\w]+)/?"));

	/**
	 * Changing the file name sends later cache reads and writes to a different preferences file.
	 */
	static AtomicReference<String> PREFS_FILE = new AtomicReference<String>("galtafen.xml");
	static AtomicInteger CACHE_INVALIDITY = new AtomicInteger(1000 * 60 * 5);			// Discard cache content older than 5min to another reload
	/**
	 * 0 disables periodic reloads; any other value is the Timer period in milliseconds.
	 */
	static AtomicInteger RELOAD_INTERVAL = new AtomicInteger(0);
	
	static void fromJson(JSONObject json) {
		// A key that is absent or null in the reply keeps its current value. A JSONException, such
		// as a non-integer CACHE_INVALIDITY, stops at that key: earlier keys stay applied and
		// later ones are skipped. An invalid regex throws PatternSyntaxException, which is not
		// caught here and reaches the caller.
		try {
			if(!json.isNull("GET_POINTS_URL")) GET_POINTS_URL.set(json.getString("GET_POINTS_URL"));
			if(!json.isNull("OFFERS_URL_PREFIX")) OFFERS_URL_PREFIX.set(json.getString("OFFERS_URL_PREFIX"));
			if(!json.isNull("BASE_URL")) BASE_URL.set(json.getString("BASE_URL"));
			if(!json.isNull("INTERNAL_URL_PATTERN")) INTERNAL_URL_PATTERN.set(Pattern.compile(json.getString("INTERNAL_URL_PATTERN")));
			if(!json.isNull("INTERNAL_COMMAND_PATTERN")) INTERNAL_COMMAND_PATTERN.set(Pattern.compile(json.getString("INTERNAL_COMMAND_PATTERN")));
			if(!json.isNull("PREFS_FILE")) PREFS_FILE.set(json.getString("PREFS_FILE"));
			if(!json.isNull("CACHE_INVALIDITY")) CACHE_INVALIDITY.set(json.getInt("CACHE_INVALIDITY"));
			if(!json.isNull("RELOAD_INTERVAL")) RELOAD_INTERVAL.set(json.getInt("RELOAD_INTERVAL"));
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
}
