// Stand-in for the Sigmob ad SDK's WindBiddingInterstitialAd: an interstitial loaded through the bidding path;
// loadAd ignores the bidding adapter name it is given and loads like WindInterstitialAd.
package com.sigmob.windad.bidding;

import android.app.Activity;

import com.sigmob.windad.interstitial.WindInterstitialAd;
import com.sigmob.windad.interstitial.WindInterstitialAdRequest;

public class WindBiddingInterstitialAd extends WindInterstitialAd {
    public WindBiddingInterstitialAd(Activity activity, WindInterstitialAdRequest request) {
        super(activity, request);
    }

    public void loadAd(String adapterName) {
        loadAd();
    }
}
