// Stand-in for the YuMe video ad SDK: where ad creatives are cached.
package com.yume.android.sdk;

public enum YuMeStorageMode {
	EXTERNAL_STORAGE
}
