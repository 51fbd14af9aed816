/*
 * A cached full-screen video ad entry, built from a platform number and an id through
 * CsjAdProvider.CachedAd, that also listens to the ad's playback. Show, bar click, close,
 * completion and skip go to ChannelChecker.onFullScreenVideoEvent as codes 3, 4, 5, 6 and 8, with
 * null extras.
 */
package com.sf.flat.ad;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import app.channel.check.ChannelChecker;

public class FullScreenAdBase extends CsjAdProvider.CachedAd implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    FullScreenAdBase(int platform, String id) {
        super(platform, id);
    }

    @Override
    public void onAdShow() {
        ChannelChecker.onFullScreenVideoEvent(3, null, null);
    }

    @Override
    public void onAdVideoBarClick() {
        ChannelChecker.onFullScreenVideoEvent(4, null, null);
    }

    @Override
    public void onAdClose() {
        ChannelChecker.onFullScreenVideoEvent(5, null, null);
    }

    @Override
    public void onVideoComplete() {
        ChannelChecker.onFullScreenVideoEvent(6, null, null);
    }

    @Override
    public void onSkippedVideo() {
        ChannelChecker.onFullScreenVideoEvent(8, null, null);
    }
}
