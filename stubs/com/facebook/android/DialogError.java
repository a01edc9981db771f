// Stand-in for the Facebook Android SDK (old com.facebook.android API): dialog failure.
package com.facebook.android;

public class DialogError extends Exception {
}
