// Stand-in for the YuMe video ad SDK: the calls the app makes.
package com.yume.android.sdk;

import android.widget.FrameLayout;

public interface YuMeSDKInterface {

	String YuMeSDK_GetVersion() throws YuMeException;

	void YuMeSDK_Init(YuMeAdParams params, YuMeAppInterface appInterface) throws YuMeException;

	void YuMeSDK_DeInit() throws YuMeException;

	void YuMeSDK_InitAd(YuMeAdBlockType adBlockType) throws YuMeException;

	void YuMeSDK_ShowAd(YuMeAdBlockType adBlockType) throws YuMeException;

	void YuMeSDK_SetParentView(FrameLayout parentView) throws YuMeException;

	void YuMeSDK_BackKeyPressed() throws YuMeException;

	void YuMeSDK_StopAd() throws YuMeException;
}
