// Stand-in for the YuMe video ad SDK: failure of an SDK call.
package com.yume.android.sdk;

public class YuMeException extends Exception {

	public YuMeException(String message) {
		super(message);
	}
}
