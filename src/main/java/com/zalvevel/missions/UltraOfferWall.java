/*
 * Opens the Supersonic Ads offer wall for the stored user as soon as an instance is built. The
 * agent comes from the SDK's getInstance, and the call adds a "demoCampaigns" entry to the user
 * parameters. The class implements the SDK listener interfaces, but every callback body is empty,
 * so no SDK event changes app state here.
 */
package com.zalvevel.missions;

import android.app.Activity;

import com.zalvevel.Constant;
import com.zalvevel.PreferenceConnector;
import com.supersonicads.sdk.android.BrandConnectParameters;
import com.supersonicads.sdk.android.SupersonicAdsPublisherAgent;
import com.supersonicads.sdk.android.listeners.OnBrandConnectStateChangedListener;
import com.supersonicads.sdk.android.listeners.OnCurrencyManagementChangedListener;
import com.supersonicads.sdk.android.listeners.OnFullScreenAdListener;
import com.supersonicads.sdk.android.precache.DownloadManager;

import java.util.HashMap;
import java.util.Map;

public class UltraOfferWall implements OnCurrencyManagementChangedListener, OnFullScreenAdListener, DownloadManager.OnPreCacheCompletion,OnBrandConnectStateChangedListener{
	private SupersonicAdsPublisherAgent mSupersonicAdsAgent;
	Activity activity;

	public UltraOfferWall(Activity activity){
		this.activity = activity;
		showOfferWall();
	}
	private void showOfferWall() {
		
		// Obtained from the SDK on each construction rather than kept across instances.
		mSupersonicAdsAgent = SupersonicAdsPublisherAgent.getInstance(activity);
		String demoCampaignNumber = "1";
	
		Map<String , String> additionalUserParams = new HashMap<String , String>();
		additionalUserParams.put( "demoCampaigns" , demoCampaignNumber );
		// A NullPointerException from the offer-wall call is shown as the app's generic error.
		try{
	
		// Passes Constant.ULTRAVIDEO_KEY, the stored user id (empty when nobody is logged in) and
		// the extra parameters.
		mSupersonicAdsAgent.showOfferWall(activity, Constant.ULTRAVIDEO_KEY,PreferenceConnector.readString(activity, "USER_ID", ""), additionalUserParams);
		}catch(NullPointerException e){ Constant.showDialog("Some problem occured.", activity); }
	}
	
	  @Override
	  public void onCurrencyChangeRequest(String arg0) {
	  }
	  @Override
	        public void onFullScreenAdFailed(String arg0) {
	        }
	        @Override
	        public void onFullScreenAdNoReady() {
	          
	        }
	        @Override
	        public void onFullScreenAdReady() {
	          
	        }
	        @Override
	        public void onGotBalanceForUser(int arg0) {
	          
	        }
	        @Override
	        public void onPreCacheComplete() {
	          
	        }
			@Override
			public void onInitFail(String arg0) {
				
			}
			@Override
			public void onInitSuccess(BrandConnectParameters arg0) {
				
			}
			@Override
			public void onInitBCFail(String arg0) {
				
			}
			@Override
			public void onNumOfBannersToCacheComplete() {
				
			}
			@Override
			public void onNumOfBannersToInitSuccessComplete(int arg0) {
				
			}
			@Override
			public void onAdFinished(String arg0, int arg1) {
				
			}
			@Override
			public void noMoreOffers() {
				
			}  
}
