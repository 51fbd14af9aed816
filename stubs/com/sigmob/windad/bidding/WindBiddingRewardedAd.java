// Stand-in for the Sigmob ad SDK's WindBiddingRewardedAd: a rewarded video loaded through the bidding path; loadAd
// ignores the bidding adapter name it is given and loads like WindRewardedVideoAd.
package com.sigmob.windad.bidding;

import android.app.Activity;

import com.sigmob.windad.rewardedVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;

public class WindBiddingRewardedAd extends WindRewardedVideoAd {
    public WindBiddingRewardedAd(Activity activity, WindRewardAdRequest request) {
        super(activity, request);
    }

    public void loadAd(String adapterName) {
        loadAd();
    }
}
