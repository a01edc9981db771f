package com.zalvevel.missions;

import android.app.Activity;
import android.util.Log;

import com.aarki.Aarki;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the app with Aarki, fetches and shows an interstitial, and passes each reward back to
 * InMissions.
 */
public class AarkiIntegration {
    final private String LOG_TAG = "Mission Zone Two";

    InMissions inMissions;
    Activity activity;

    public AarkiIntegration(Activity activity, InMissions inMissions) {
        this.activity = activity;
        this.inMissions = inMissions;
        showAd();
    }

    private void showAd() {
        // Local item table; its quantities start at 0 and nothing here changes them.
        inventory = new HashMap<String, InventoryItem>();
        inventory.put("bicycle0", new InventoryItem(1));
        inventory.put("bicycle1", new InventoryItem(10));

        Aarki.registerApp(activity, "YOUR_AARKI_APP_KEY");

        Aarki.setRewardListener(new Aarki.RewardListener() {
            @Override
            public void onFinished(String placementId, int reward) {
                // The reward is sent on as a decimal string, and the receiver parses it back to an
                // int.
                inMissions.AarkiIntegrationInterfaceResult(placementId, Integer.toString(reward));
            }
        });

        Aarki.fetchInterstitialAd("YOUR_AARKI_PLACEMENT_ID", new Aarki.AarkiListener()
        {
            @Override
            public void onFinished(Aarki.Status status) {
                if(status == Aarki.Status.OK)
                    Log.i(LOG_TAG, "Interstitial is available");
                else if(status == Aarki.Status.NotAvailable)
                    Log.i(LOG_TAG, "Interstitial is not available");
                else if(status == Aarki.Status.AppNotRegistered)
                    Log.i(LOG_TAG, "This app was not registered in Aarki. Call registerApp to register in Aarki.");
            }
        });

        // showAds is called right after fetchInterstitialAd and does not wait for that fetch to
        // report OK.
        Aarki.showAds(activity, "YOUR_AARKI_PLACEMENT_ID", new Aarki.AarkiListener()
        {
            @Override
            public void onFinished(Aarki.Status status) {
                if(status == Aarki.Status.OK) {
                }
                else if(status == Aarki.Status.AppNotRegistered)
                    Log.i(LOG_TAG, "This app was not registered in Aarki. Call registerApp to register in Aarki.");
            }
        });
    }

    private Map<String, InventoryItem> inventory;

    public static class InventoryItem {
        Integer quantity;
        Integer cost;

        InventoryItem(int itemCost) {
            cost = itemCost;
            quantity = 0;

        }
    }

    public interface AarkiIntegrationInterface {
        void AarkiIntegrationInterfaceResult(String placementId, String reward);
    }
}
