// Stand-in for the SupersonicAds publisher SDK: currency events.
package com.supersonicads.sdk.android.listeners;

public interface OnCurrencyManagementChangedListener {

	void onCurrencyChangeRequest(String message);

	void onGotBalanceForUser(int balance);
}
