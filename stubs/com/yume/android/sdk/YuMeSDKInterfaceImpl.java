// Stand-in for the YuMe video ad SDK. No ad server is here: after init, a prefetch reports the
// ad ready and a show plays it through, reporting AD_PLAYING then AD_COMPLETED (event info: the
// ad block type), posted on the main looper. A stop or back press drops a pending play. Calls
// before init fail.
package com.yume.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class YuMeSDKInterfaceImpl implements YuMeSDKInterface {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private YuMeAppInterface appInterface;

	@Override
	public String YuMeSDK_GetVersion() throws YuMeException {
		// This is fixed text, unlike the YuMe SDK, which returns its version number.
		return "stand-in";
	}

	@Override
	public void YuMeSDK_Init(YuMeAdParams params, YuMeAppInterface appInterface) throws YuMeException {
		this.appInterface = appInterface;
	}

	@Override
	public void YuMeSDK_DeInit() throws YuMeException {
		appInterface = null;
	}

	@Override
	public void YuMeSDK_InitAd(YuMeAdBlockType adBlockType) throws YuMeException {
		send(adBlockType, YuMeAdEvent.AD_AND_ASSETS_READY);
	}

	@Override
	public void YuMeSDK_ShowAd(YuMeAdBlockType adBlockType) throws YuMeException {
		send(adBlockType, YuMeAdEvent.AD_PLAYING, YuMeAdEvent.AD_COMPLETED);
	}

	@Override
	public void YuMeSDK_SetParentView(FrameLayout parentView) throws YuMeException {
	}

	@Override
	public void YuMeSDK_BackKeyPressed() throws YuMeException {
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void YuMeSDK_StopAd() throws YuMeException {
		handler.removeCallbacksAndMessages(null);
	}

	private void send(final YuMeAdBlockType adBlockType, final YuMeAdEvent... events) throws YuMeException {
		final YuMeAppInterface app = appInterface;
		if (app == null)
			throw new YuMeException("YuMe SDK is not initialized");
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (YuMeAdEvent event : events)
					app.YuMeApp_EventListener(adBlockType, event, adBlockType.name());
			}
		});
	}
}
