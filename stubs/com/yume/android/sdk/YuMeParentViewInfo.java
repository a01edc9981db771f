// Stand-in for the YuMe video ad SDK: where the app lets the ad be drawn.
package com.yume.android.sdk;

public class YuMeParentViewInfo {
	public int width;
	public int height;
	public int left;
	public int top;
	public int statusBarAndTitleBarHeight;
}
