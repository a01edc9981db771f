// Stand-in for the YuMe video ad SDK: ad slots.
package com.yume.android.sdk;

public enum YuMeAdBlockType {
	PREROLL
}
