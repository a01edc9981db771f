// Stand-in for the AdColony video ads SDK: an ad passed to ad listeners.
package com.jirbo.adcolony;

public class AdColonyAd {
}
