/*
 * Drives an offer-wall client. The constructor validates credentials and fixes the identifiers.
 * start() registers a preference listener, checks three HTML caches and spawns a thread that loads
 * remote configuration and may then schedule periodic reloads. Cached HTML lives in
 * SharedPreferences under a content key plus a matching "_ts" timestamp key; removing a content
 * key makes the listener fetch it again, so invalidation and reload are decoupled. Background jobs
 * run on plain threads tracked in a keyed map, so each job runs at most once at a time, and stop()
 * interrupts them. Show and query calls need a started agent and report problems through the
 * shared event listener.
 */
package com.galtafen.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class GaltaFenAgent {
	/**
	 * Each constant carries the preference key of its cached popup HTML; prefKey must equal the
	 * matching cache key in the configuration class, because resetCache and urlOf compare against
	 * those constants.
	 */
	public static enum PopupType {
		APP_INSTALLs("popup_apps_cache", "mpopup", 4),
		VIDEOs("popup_video_cache", "vpopup", 19);
		final String prefKey;
		final String style;
		final int focusCategory;
		
		private PopupType(String prefKey, String style, int focusCategory) {
			this.prefKey = prefKey;
			this.style = style;
			this.focusCategory = focusCategory;
		}
	}
	
	private static final String TAG = GaltaFenAgent.class.getSimpleName();
	private static final String SDK_VERSION = "Android-4.0.0";
	/**
	 * Static, so the plugin prefix set by the last constructed agent applies to getSdkVersion for
	 * every instance; it stays empty when no plugin itemId was passed.
	 */
	private static String pluginVersionPrefix = "";
	private static final String CONFIG_THREAD_KEY = "CONFIG_THREAD_KEY";
	private static final String GET_POINTS_THREAD_KEY = "GET_POINTS_THREAD_KEY";
	
	// =======
	// Members
	// =======
	private String appId;
	private String secretKey;
	private String uuid;
	private String clientId;
	private String itemId;
	private String customParams;
	private boolean verbose = true;
	private Activity activity;
	private boolean started = false;
	private PopupType popupContent = PopupType.APP_INSTALLs;
	private WebView externalWebView;
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	private Timer reloadsScheduler;
	/**
	 * Created on the thread that constructs the agent, so that thread needs a Looper; count
	 * results are posted through it back to that thread.
	 */
	private Handler handler = new Handler();
	// Used only in synchronized methods: the reload timer's thread reaches it too
	private HashMap<String, Thread> threads = new HashMap<String, Thread>();
	/**
	 * Static, so constructing another agent replaces the listener that every instance reports to.
	 */
	static GaltaFenEventListener eventListener;

	// ====================
	// Construct/main calls
	// ====================
	public GaltaFenAgent(final Activity activity, final String appId, final String appKey,
			final String clientId, final String itemId, final GaltaFenEventListener eventListener) {
		// Verify invariants
		if(activity == null || appId == null || appId.length()==0 || appKey == null || appKey.length()==0 || eventListener == null) {
			// An empty appId or appKey is rejected as well as a null one; clientId and itemId are
			// optional.
			throw new NullPointerException("Not all mandatory values passed");
		}
		
		this.activity = activity;
		this.appId = appId;
		this.secretKey = appKey;
		this.uuid = GaltaFenUtils.getDeviceId(activity);
		if(clientId == null || clientId.length()<=0) {
			// Client id (passed as unique User Identifier) not passed, use uuid
			this.clientId = uuid;
		} else {
			this.clientId = clientId;
		}
		// Also sets the static plugin prefix as a side effect when itemId uses the plugin form.
		this.itemId = extractItemId(itemId);
		
		GaltaFenAgent.eventListener = eventListener;
	}

	public void start() {
		// Repeated calls are ignored until stop() clears the flag.
		if(started) {
			return;
		}

		if(verbose) Log.v(TAG, "Starting the agent..");

		// The listener must be registered before resetCache runs: an expired entry is only removed
		// there, and its reload comes from the listener reacting to that removal.
		started = true;

		// Listen to changes in the cache to reload everything as soon as it's gone
		registerPrefsListener();
		
		// Do an initial invalidate & reload for each unless already present from before
		resetCache(GaltaFenConfig.PREFS_OFFERS_CACHE);
		resetCache(GaltaFenConfig.PREFS_POPUP_APPS_CACHE);
		resetCache(GaltaFenConfig.PREFS_POPUP_VIDEO_CACHE);
		
		// Load remote configuration and trigger further loadings when done
		startRemoteConfigLoading();
		
		// Notify the client that reloading has been triggered in the bg
		eventListener.onStarted();
	}

	/**
	 * Synchronized with the thread-starting methods, so no job is added to threads while the map
	 * is being cleared.
	 */
	public synchronized void stop() {
		if(!started) {
			return;
		}
		
		if(verbose) Log.v(TAG, "Stopping the agent..");

		started = false;

		unregisterPrefsListener();

		// Cancelling the timer stops future periodic preloads; threads already running are handled
		// by the loop below.
		unscheduleReloads();

		// Stop all background threads
		for(Thread thread : threads.values()) {
			if(thread.isAlive()) {
				if(verbose) Log.v(TAG, "stopping thread-id" + thread.getId());
				// interrupt() only sets a flag or breaks interruptible waits; clearing the map
				// afterwards lets a later start() launch new jobs under the same keys even if an
				// old thread is still finishing.
				thread.interrupt();
			}
		}
		threads.clear();
		if(verbose) Log.v(TAG, "..Done");
		eventListener.onStopped();
	}

	public boolean isStarted() {
		return started;
	}

	// =============
	// Configuration
	// =============
	/*
	 * Plugin itemIds are encoded as 'PLUGIN=PLUGIN_NAME;REAL_ITEM_ID'
	 * Extract the real itemId and set up the plugin version prefix
	 */
	private String extractItemId(String itemId) {
		// Example: "PLUGIN=Foo;abc" gives the prefix "Foo-" and the item id "abc"; "PLUGIN=Foo;"
		// keeps the prefix but yields a null item id. The encoded form has to contain ';' after
		// the plugin name.
		if(itemId != null && itemId.startsWith("PLUGIN=")) {
			final String PLUGIN_KEY = "PLUGIN=";
			int prefixStart = PLUGIN_KEY.length();
			int prefixEnd = itemId.indexOf(";");
			pluginVersionPrefix = itemId.substring(prefixStart, prefixEnd) + "-";
			
			itemId = itemId.substring(prefixEnd+1);
			
			if(itemId.length()<=0) {
				itemId = null;
			}
		}
		
		return itemId;
	}
	
	private synchronized void startRemoteConfigLoading() {
		if(isThreadStarted(CONFIG_THREAD_KEY)) return;
		
		// Load remote configuration and trigger further loadings when done
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The SDK version sent here already carries any plugin prefix, because
					// extractItemId ran in the constructor.
					String url = String.format(GaltaFenConfig.CONFIG_URL, appId, clientId, uuid, GaltaFenAgent.getSdkVersion());
					String result = GaltaFenUtils.executeHttpGet(activity, url, verbose, true);
					if(verbose) Log.v(TAG, "Configuration: " + result);
					
					JSONObject json = (JSONObject)new JSONTokener(result).nextValue();
					// Only keys present in the reply are overridden; on any failure above, the
					// built-in defaults stay in effect.
					GaltaFenConfig.fromJson(json);
					
					if(verbose) Log.v(TAG, "Remote configuration successfully read and parsed");
				} catch(Exception e) {
					if(verbose) Log.e(TAG, "Remote configuration couldn't be processed: " + e.toString());
				}
				
				// Schedule background reloads
				int reloadInterval = GaltaFenConfig.RELOAD_INTERVAL.get();
				// The default interval of 0 means no periodic reloads; this check runs even when
				// the configuration failed, so the default then applies.
				if(reloadInterval != 0) { 
					scheduleReloads(reloadInterval);
				}
			}
		});
		
		threads.put(CONFIG_THREAD_KEY, thread);
		thread.start();
	}

	private synchronized void scheduleReloads(int reloadInterval) {
		// Skip if stop() came while the configuration loaded: it dropped this thread from threads
		if(threads.get(CONFIG_THREAD_KEY) != Thread.currentThread()) return;
		
		if(verbose) Log.v(TAG, "Interval for background reloads: " + reloadInterval + " ms");
		
		// Timer runs its task on its own thread; the first run comes one interval after
		// scheduling, then it repeats every interval, in milliseconds.
		reloadsScheduler = new Timer();
		reloadsScheduler.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				// Reload everything; keys whose reload is still in progress are skipped
				startPreload(GaltaFenConfig.PREFS_OFFERS_CACHE);
				startPreload(GaltaFenConfig.PREFS_POPUP_APPS_CACHE);
				startPreload(GaltaFenConfig.PREFS_POPUP_VIDEO_CACHE);
			}
		}, reloadInterval, reloadInterval);
	}
	
	/**
	 * cancel() discards the scheduled runs and purge() drops them from the queue; scheduleReloads
	 * creates a new Timer on the next start.
	 */
	private void unscheduleReloads() {
		if(reloadsScheduler != null) {
			reloadsScheduler.cancel();
			reloadsScheduler.purge();
		}
	}

	/**
	 * Builds the URL for the key and fetches it on a background thread; a key other than the three
	 * cache keys makes urlOf throw.
	 */
	private void startPreload(final String prefKey) {
		preloadHtml(urlOf(prefKey), prefKey);
	}

	/**
	 * Maps a cache key to its content URL; the two popup keys differ only in the PopupType passed.
	 */
	private String urlOf(final String prefKey) {
		String url;

		if(prefKey.equals(GaltaFenConfig.PREFS_OFFERS_CACHE)) {
			url = GaltaFenUtils.generateOffersUrl(activity, appId, clientId, itemId, uuid, customParams);
		} else if(prefKey.equals(GaltaFenConfig.PREFS_POPUP_VIDEO_CACHE)) {
			url = GaltaFenUtils.generatePopupOfferUrl(activity, appId, clientId, itemId, uuid, customParams, PopupType.VIDEOs);
		} else if(prefKey.equals(GaltaFenConfig.PREFS_POPUP_APPS_CACHE)) {
			url = GaltaFenUtils.generatePopupOfferUrl(activity, appId, clientId, itemId, uuid, customParams, PopupType.APP_INSTALLs);
		} else {
			throw new RuntimeException("Internal error in urlOf(" + prefKey + ")");
		}

		return url;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void setCustomParams(String customParams) {
		this.customParams = customParams;
	}
	
	/**
	 * Returns true when started, without calling the listener. Otherwise it asks the listener,
	 * which returns true to handle the error (the method then returns false) or false to have a
	 * RuntimeException thrown.
	 */
	private boolean verifyAgentStarted() {
		if(!started &&
		    !eventListener.onError(GaltaFenEventListener.Error.API_ERROR_AGENT_NOT_STARTED)) {
			throw new RuntimeException(GaltaFenEventListener.Error.API_ERROR_AGENT_NOT_STARTED.toString());
		}
		return started;
	}
	
	// ===============================
	// External WebView related routes
	// ===============================
	public void setWebView(WebView webView, WebViewClient webViewClient, ProgressBar progressBar) {
		// Only the WebView is required; the client and the progress bar are passed on as given.
		if(webView == null) {
			throw new NullPointerException("Not all mandatory values passed");
		}
		
		this.externalWebView = webView;
		GaltaFenWebViewTweak.tweak(webView, webViewClient, progressBar, null, verbose, true);
	}
	
	// =====================
	// Offers related routes
	// =====================
	public void showOffers() {
		if(!verifyAgentStarted()) {
			return;
		}
		
		// With an external WebView set, the URL is loaded directly: no connectivity check, no
		// cache reset and no activity launch.
		if(externalWebView == null) {
			// Verify Internet connection
			if(!GaltaFenUtils.checkInternetAccess(activity)) {
				eventListener.onError(GaltaFenEventListener.Error.API_ERROR_NO_INTERNET_CONNECTION);
			} else {
				// Removes the offers cache if it has expired, so the listener starts a fresh load;
				// unexpired content is kept.
				resetCache(GaltaFenConfig.PREFS_OFFERS_CACHE);
				
				// Show the offers activity
				Intent intent = new Intent(activity, OffersActivity.class);
				// FLAG_ACTIVITY_NO_HISTORY keeps the launched activity off the back stack once the
				// user leaves it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra(GaltaFenConfig.EXTRA_VERBOSE, verbose);
				activity.startActivity(intent);
			}
		} else {
			externalWebView.loadUrl(GaltaFenUtils.generateOffersUrl(activity, appId, clientId, itemId, uuid, customParams));
		}
	}

	// ===================
	// Popup related calls
	// ===================
	public void showPopup() {
		showPopup(null);
	}

	public void showPopup(Rect margins) {
		if(!verifyAgentStarted()) {
			return;
		}
		
		// Verify Internet connection
		if(!GaltaFenUtils.checkInternetAccess(activity)) {
			eventListener.onError(GaltaFenEventListener.Error.API_ERROR_NO_INTERNET_CONNECTION);
		} else {
			// Uses the cache key of the selected popup type, so setPopupContent must come before
			// showPopup to change which key is refreshed and passed to the activity.
			resetCache(popupContent.prefKey);
	
			if(verbose) Log.v(TAG, "Suggested Margins: " + ((margins!=null) ? margins.toString() : "N/A"));
	
			// Show the popup activity
			Intent intent = new Intent(activity, PopupActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra(GaltaFenConfig.EXTRA_PREF_KEY, popupContent.prefKey);
			// A null Rect is allowed and goes into the extras as null.
			intent.putExtra(GaltaFenConfig.EXTRA_MARGINS, margins);
			intent.putExtra(GaltaFenConfig.EXTRA_VERBOSE, verbose);
			activity.startActivity(intent);
		}
	}

	public void setPopupContent(PopupType type) {
		this.popupContent = type;
	}
	
	// ===================
	// Points related call
	// ===================
	public synchronized void queryPoints() {
		// While a points request is still running, further calls return quietly; a finished
		// thread's entry is dropped here.
		if(isThreadStarted(GET_POINTS_THREAD_KEY)) return;

		// Make sure the agent has been started beforehand
		if(!verifyAgentStarted()) {
			return;
		}

		// Verify Internet connection
		if(!GaltaFenUtils.checkInternetAccess(activity)) {
			eventListener.onError(GaltaFenEventListener.Error.API_ERROR_NO_INTERNET_CONNECTION);
		} else {
			// Start our point getter
			PointsGetter thread = new PointsGetter(clientId, appId, secretKey, customParams, uuid, verbose, activity, eventListener, handler);
			threads.put(GET_POINTS_THREAD_KEY, thread);
			thread.start();
		}
	}
	
	/**
	 * Returns true only while a live thread is stored under the key; a finished thread's entry is
	 * removed so the caller may start a new one. Every caller holds the agent's lock, as the map
	 * is not thread-safe.
	 */
	private boolean isThreadStarted(String key) {
		if(threads.containsKey(key)) {
			if(threads.get(key).isAlive()) return true;
			threads.remove(key);
		}
		
		return false;
	}

	// =====================================
	// Routines to load content dynamically 
	// =====================================
	private void resetCache(final String prefKey) {
		// Check if already present in cache
		SharedPreferences prefs = activity.getSharedPreferences(GaltaFenConfig.PREFS_FILE.get(), Context.MODE_PRIVATE);
		// Absent content is fetched directly; present content is either kept or removed, and a
		// removal reaches the preference listener, which starts the reload.
		String cachedContent = prefs.getString(prefKey, null);
		if(cachedContent==null) {
			// Not present at all, reload
			startPreload(prefKey);
		} else {
			// Check whether the cached content has expired
			long currentTimestamp = System.currentTimeMillis();
			// A missing timestamp reads as 0, so such an entry counts as expired. Example: stored
			// at 1,000,000 ms with CACHE_INVALIDITY 300,000, it expires once the clock passes
			// 1,300,000.
			long lastModifiedTimestamp = prefs.getLong(new StringBuilder(prefKey).append("_ts").toString(), 0);
			boolean isInvalid = currentTimestamp > lastModifiedTimestamp+GaltaFenConfig.CACHE_INVALIDITY.get();

			if(isInvalid) {
				if(verbose) Log.v(TAG, "Invalidating " + prefKey);
				prefs.edit().remove(prefKey).commit();
			} else {
				// Re-use cached content
				if(verbose) Log.v(TAG, "Using previously cached content for " + prefKey);
			}
		}
	}
	
	/**
	 * Skips when a fetch for the same key is still alive, so the timer, the listener and
	 * resetCache never run two fetches of one key at once.
	 */
	private synchronized void preloadHtml(final String url, final String prefKey) {
		if(isThreadStarted(prefKey)) return;
		
		if(verbose) Log.v(TAG, "Preloading " + prefKey + " from " + url);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception skips the write below, leaving the cache as it was.
					String content = GaltaFenUtils.executeHttpGet(activity, url, verbose, true);
					if(verbose) Log.v(TAG, "Successfully preloaded " + prefKey);
					
					SharedPreferences prefs = activity.getSharedPreferences(GaltaFenConfig.PREFS_FILE.get(), Context.MODE_PRIVATE);
					// Content and its "_ts" timestamp are written in one commit; the listener then
					// finds the content key non-null and does not reload it.
					prefs.edit().putString(prefKey, content)
					            .putLong(new StringBuilder(prefKey).append("_ts").toString(), System.currentTimeMillis())
					          .commit();
				} catch (Exception e) {
					if(verbose) Log.e(TAG, "Network error: " + e.toString());
				}
			}
		});

		// Also mark the thread by the prefKey target to be able to differentiate it from
		// both offers, video popup or app popup threads
		threads.put(prefKey, thread);
		thread.start();
	}

	private void registerPrefsListener() {
		// Created once and reused, so unregisterPrefsListener removes the same instance that
		// start() registered.
		if(prefsListener == null) {
			// Initialize listener which, when a pref has been removed, checks whether any refreshable entity
			// got removed and triggers a reload in that case
			prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
				@Override
				public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
					// A cache entry that got removed is reloaded
					if((key.equals(GaltaFenConfig.PREFS_OFFERS_CACHE) ||
					    key.equals(GaltaFenConfig.PREFS_POPUP_APPS_CACHE) ||
					    key.equals(GaltaFenConfig.PREFS_POPUP_VIDEO_CACHE)) && prefs.getString(key, null) == null) {
						// Only removals of the three cache keys trigger a fetch; "_ts" keys and
						// writes of new content are ignored.
						startPreload(key);
					}
				}
			};
		}
		
		SharedPreferences prefs = activity.getSharedPreferences(GaltaFenConfig.PREFS_FILE.get(), Context.MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
	}
	
	private void unregisterPrefsListener() {
		SharedPreferences prefs = activity.getSharedPreferences(GaltaFenConfig.PREFS_FILE.get(), Context.MODE_PRIVATE);
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
	}

	// ==============
	// Helper methods
	// ==============
	/**
	 * @return The SDK version, prefixed with the plugin name if one was passed.
	 *         It is sent to the server as part of the http-get parameters.
	 */
	public static String getSdkVersion() {
		// Example: after an itemId of "PLUGIN=Foo;abc" this returns "Foo-Android-4.0.0"; without a
		// plugin it returns "Android-4.0.0".
		return new StringBuilder(pluginVersionPrefix).append(SDK_VERSION).toString();
	}
	
	public String getAppId() {
		return appId;
	}

	public String getClientId() {
		return clientId;
	}

	public String getItemId() {
		return itemId;
	}

	public String getUuid() {
		return uuid;
	}

	public String getCustomParams() {
		return customParams;
	}
	
	// ======================
	// Count related routines
	// ======================
	private String countURLOf(final String prefKey) {
		String url;

		if(prefKey.equals(GaltaFenConfig.PREFS_OFFERS_CACHE)) {
			url = GaltaFenUtils.generateOffersCountUrl(activity, appId, clientId, itemId, uuid, customParams);
		} else if(prefKey.equals(GaltaFenConfig.PREFS_POPUP_VIDEO_CACHE)) {
			url = GaltaFenUtils.generatePopupCountUrl(activity, appId, clientId, itemId, uuid, customParams, PopupType.VIDEOs);
		} else if(prefKey.equals(GaltaFenConfig.PREFS_POPUP_APPS_CACHE)) {
			url = GaltaFenUtils.generatePopupCountUrl(activity, appId, clientId, itemId, uuid, customParams, PopupType.APP_INSTALLs);
		} else {
			throw new RuntimeException("Internal error in countURLOf(" + prefKey + ")");
		}

		return url;
	}
	
	public void queryOffersCount() {
		requestCount(GaltaFenConfig.PREFS_OFFERS_CACHE);
	}
	
	/**
	 * The final else is reached only when popupContent was set to null, since both enum constants
	 * are handled.
	 */
	public void queryPopupCount() {
		String prefKey;
		
		if(popupContent == PopupType.APP_INSTALLs) {
			prefKey = GaltaFenConfig.PREFS_POPUP_APPS_CACHE;
		} else if(popupContent == PopupType.VIDEOs) {
			prefKey = GaltaFenConfig.PREFS_POPUP_VIDEO_CACHE;
		} else {
			throw new RuntimeException("Internal error in queryPopupCount(" + popupContent + ")");
		}
		
		requestCount(prefKey);
	}
	
	private synchronized void requestCount(final String prefKey) {
		// Count jobs use their own key, such as "offers_cache_count", so a count and a content
		// preload of the same cache can run side by side.
		if(isThreadStarted(new StringBuilder(prefKey).append("_count").toString())) return;

		// Make sure the agent has been started beforehand
		if(!verifyAgentStarted()) {
			return;
		}
		
		if(!GaltaFenUtils.checkInternetAccess(activity)) {
			eventListener.onError(GaltaFenEventListener.Error.API_ERROR_NO_INTERNET_CONNECTION);
		} else {
			final String url = countURLOf(prefKey);
			if(verbose) Log.v(TAG, "Counting..." + url);
	
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Checked again on the worker thread; here onError runs on this background
					// thread, not through the handler, and a false return throws on it.
					if("None".equals(GaltaFenUtils.getNetworkType(activity))) {
						if(!eventListener.onError(GaltaFenEventListener.Error.API_ERROR_NO_INTERNET_CONNECTION)) {
							throw new RuntimeException("API_ERROR_SERVER");
						}
					} else {
						try {
							String result = GaltaFenUtils.executeHttpGet(activity, url, verbose, false);
							JSONObject json = (JSONObject)new JSONTokener(result).nextValue();
							if(verbose) Log.v(TAG, "Counted: " + prefKey);
		
							// A reply without an integer "count" field throws JSONException and
							// goes to the error branch below.
							final int count = json.getInt("count");
							// Posted so that the count callback runs on the handler's thread, the
							// one that constructed the agent.
							handler.post(new Runnable() {
								@Override
								public void run() {
									notifyCountByType(prefKey, count);
								}
							});
						} catch(Exception e) {
							if(verbose) Log.e(TAG, "Network error: " + e.toString());
		
							handler.post(new Runnable() {
								@Override
								public void run() {
									// As in verifyAgentStarted, a false return from onError makes
									// the error fatal, here on the handler's thread.
									if(!eventListener.onError(GaltaFenEventListener.Error.API_ERROR_SERVER)) {
										throw new RuntimeException(GaltaFenEventListener.Error.API_ERROR_SERVER.toString());
									}
								}
							});
						}
					}
				}
			});
		
			// Mark as running
			threads.put(new StringBuilder(prefKey).append("_count").toString(), thread);
			thread.start();
		}
	}
	
	private void notifyCountByType(String prefKey, int count) {
		// Keys are compared ignoring case; a key matching none of the three produces no callback.
		if(prefKey.equalsIgnoreCase(GaltaFenConfig.PREFS_OFFERS_CACHE)) {
			eventListener.onOffersCount(count);
		} else if(prefKey.equalsIgnoreCase(GaltaFenConfig.PREFS_POPUP_APPS_CACHE)) {
			eventListener.onPopupCount(count, GaltaFenAgent.PopupType.APP_INSTALLs);
		} else if(prefKey.equalsIgnoreCase(GaltaFenConfig.PREFS_POPUP_VIDEO_CACHE)) {
			eventListener.onPopupCount(count, GaltaFenAgent.PopupType.VIDEOs);
		}
	}
}
