// Stand-in for the YuMe video ad SDK: what the app gives the SDK.
package com.yume.android.sdk;

import android.content.Context;

public interface YuMeAppInterface {

	void YuMeApp_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, String eventInfo);

	Context YuMeApp_GetApplicationContext();

	Context YuMeApp_GetActivityContext();

	YuMeParentViewInfo YuMeApp_GetParentViewInfo();
}
