/*
 * Runs the countdown on a handler of the thread that created the service. onStartCommand reloads
 * the start value and restarts the tick chain. Each tick broadcasts only to this app's package and
 * schedules the next one a second later.
 */
package com.zalvevel;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Counts down the stored "UPDATETIMER" seconds (180 when none or "0" is stored) and broadcasts the seconds left
 * every second, as the extra "counter".
 */
public class TimerService extends Service {

	public static final String BROADCAST_ACTION = "com.zalvevel.mainactivity.displayevent";

	private final Handler handler = new Handler();
	private int counter;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(BROADCAST_ACTION);
			intent.setPackage(getPackageName());
			intent.putExtra("counter", String.valueOf(counter));
			sendBroadcast(intent);
			// Stops after broadcasting zero; a stored "3" sends 3, 2, 1, 0.
			if (counter > 0) {
				counter--;
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String stored = PreferenceConnector.readString(this, "UPDATETIMER", "");
		// A stored value that is not a number makes parseInt throw.
		counter = stored.equals("") || stored.equals("0") ? 180 : Integer.parseInt(stored);
		// Clearing the pending tick first means a second start restarts the countdown instead of
		// running two.
		handler.removeCallbacks(tick);
		handler.post(tick);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
