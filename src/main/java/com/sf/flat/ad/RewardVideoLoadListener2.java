/*
 * Sends reward-video load results to ChannelChecker.onRewardVideoEvent: code 1 with "code,msg"
 * text on error, and code 0 with the loaded ad on success. The cached callback sends nothing.
 */
package com.sf.flat.ad;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import app.channel.check.ChannelChecker;

public class RewardVideoLoadListener2 implements TTAdNative.RewardVideoAdListener {

    @Override
    public void onError(int code, String msg) {
        ChannelChecker.onRewardVideoEvent(1, code + "," + msg, null);
    }

    @Override
    public void onRewardVideoCached() {

    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        ChannelChecker.onRewardVideoEvent(0, null, ad);
    }
}
