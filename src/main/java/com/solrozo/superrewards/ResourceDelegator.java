package com.solrozo.superrewards;

/**
 * Values the app hands to the offer wall.
 */
public class ResourceDelegator {
	/** Extra info sent with the offer-wall request (srextrainfo); empty sends none */
	public static String srExtraInfo = "";
}
