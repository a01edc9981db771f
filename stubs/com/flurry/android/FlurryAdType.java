// Stand-in for the Flurry ads SDK: ad types (the app names none).
package com.flurry.android;

public enum FlurryAdType {
}
