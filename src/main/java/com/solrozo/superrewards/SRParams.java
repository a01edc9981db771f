package com.solrozo.superrewards;

/**
 * Settings of the SuperRewards offer wall.
 */
public class SRParams {
	public static final boolean DEBUG = false;

	/** HTTP auth answered to the offer-wall host only */
	public static final String authId = "srwall";
	public static final String authPwd = "srwall";

	/** Offer-wall server: system properties "superrewards.base_url" and "superrewards.port" */
	public static final String base_url = System.getProperty("superrewards.base_url", "http://localhost");
	/**
	 * Falls back to 80 when the property is missing or not a number.
	 */
	public static final int port = Integer.getInteger("superrewards.port", 80);

	/**
	 * Appended after base_url and port.
	 */
	public static final String rpcv2_path = "/super/offers";
	public static final String version_number = "2.0";
}
