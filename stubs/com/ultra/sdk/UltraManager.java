// Stand-in for the Ultra mediation SDK. No order server is here: the offer-wall providers and the
// CPV network are the ones a test set (none by default). Answers are posted on the main looper.
package com.ultra.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class UltraManager {

	private static List<String> testOfferWallProviders = new ArrayList<String>();
	private static String testCPVNetwork;

	public interface UltraCPVListener {
		void startUltraCPVAarki();

		void startUltraCPVAdColony();

		void startUltraCPVFlurry();

		void startUltraCPVSSA();

		void startUltraCPVSponsorPay();

		void startUltraCPVTapJoy();

		void startUltraCPVTrialPay();

		void startUltraCPVVungle();

		void ultraNoMoreCPVOffers();
	}

	public interface UltraOfferWallListener {
		void getOfferWallProviders(List<String> providers);
	}

	private UltraManager() {
	}

	/** Test hook: the providers the next offer-wall order lists. */
	public static void setTestOfferWallProviders(List<String> providers) {
		testOfferWallProviders = new ArrayList<String>(providers);
	}

	/**
	 * Test hook: the network the next CPV start names: "Aarki", "AdColony", "Flurry", "SSA",
	 * "SponsorPay", "TapJoy", "TrialPay" or "Vungle"; null for none.
	 */
	public static void setTestCPVNetwork(String network) {
		testCPVNetwork = network;
	}

	public static void loadUltraOfferWallOrder(Context context, String appKey, String userId,
			final UltraOfferWallListener listener) {
		final List<String> providers = new ArrayList<String>(testOfferWallProviders);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.getOfferWallProviders(providers);
			}
		});
	}

	public static void loadUltraCPVOrder(Context context, String appKey, String userId) {
	}

	public static void startUltraCPV(Context context, final UltraCPVListener listener) {
		final String network = testCPVNetwork == null ? "" : testCPVNetwork;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				switch (network) {
				case "Aarki": listener.startUltraCPVAarki(); break;
				case "AdColony": listener.startUltraCPVAdColony(); break;
				case "Flurry": listener.startUltraCPVFlurry(); break;
				case "SSA": listener.startUltraCPVSSA(); break;
				case "SponsorPay": listener.startUltraCPVSponsorPay(); break;
				case "TapJoy": listener.startUltraCPVTapJoy(); break;
				case "TrialPay": listener.startUltraCPVTrialPay(); break;
				case "Vungle": listener.startUltraCPVVungle(); break;
				default: listener.ultraNoMoreCPVOffers(); break;
				}
			}
		});
	}
}
