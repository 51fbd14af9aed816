/*
 * A cached reward-video entry that also listens to its ad's playback and passes this object as the
 * third argument of every ChannelChecker.onRewardVideoEvent call. Show, bar click, close,
 * completion, video error and skip send codes 3, 4, 5, 6, 7 and 8, and reward verification sends
 * 15.
 */
package com.sf.flat.ad;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import app.channel.check.ChannelChecker;

public class RewardAdBase extends CsjAdProvider.CachedAd implements TTRewardVideoAd.RewardAdInteractionListener{

    RewardAdBase(int platform, String id) {
        super(platform, id);
    }

    @Override
    public void onAdShow() {
        ChannelChecker.onRewardVideoEvent(3, null,this);
    }

    @Override
    public void onAdVideoBarClick() {
        ChannelChecker.onRewardVideoEvent(4, null,this);
    }

    @Override
    public void onAdClose() {
        ChannelChecker.onRewardVideoEvent(5, null,this);
    }

    @Override
    public void onVideoComplete() {
        ChannelChecker.onRewardVideoEvent(6, null,this);
    }

    @Override
    public void onVideoError() {
        ChannelChecker.onRewardVideoEvent(7, null,this);
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
        // Only the verify flag reaches the receiver, as the text "true" or "false"; the reward
        // amount, reward name, code and message are all dropped.
        ChannelChecker.onRewardVideoEvent(15, rewardVerify+"", this);
    }

    @Override
    public void onSkippedVideo() {
        ChannelChecker.onRewardVideoEvent(8, null,this);
    }
}
