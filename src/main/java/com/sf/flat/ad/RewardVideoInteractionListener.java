/*
 * Forwards the ad SDK's reward-video playback callbacks to ChannelChecker.notifyEvent. Each
 * callback is sent as its own numeric event code, with an empty payload and a null third argument.
 * The play-error callback instead carries a small JSON payload, and the skip and reward-step
 * callbacks report nothing.
 */
package com.sf.flat.ad;

import com.kwad.sdk.api.KsRewardVideoAd;

import app.channel.check.ChannelChecker;

public class RewardVideoInteractionListener extends KsAdapter.KsAdData implements KsRewardVideoAd.RewardAdInteractionListener {


    RewardVideoInteractionListener(int type, String key) {
        super(type, key);
    }

    @Override
    public void onAdClicked() {
        ChannelChecker.notifyEvent(4, "", null);
    }

    @Override
    public void onPageDismiss() {
        ChannelChecker.notifyEvent(5, "", null);
    }

    @Override
    public void onVideoPlayError(int what, int extra) {
        // Both values are ints, so they are spliced in unquoted: what=1, extra=-2 yields
        // {"code":1,"extra":-2}.
        ChannelChecker.notifyEvent(7, "{\"code\":" + what + ",\"extra\":"+  extra+"}", null);
    }

    @Override
    public void onVideoPlayEnd() {
        ChannelChecker.notifyEvent(6, "", null);
    }

    @Override
    public void onVideoPlayStart() {
        ChannelChecker.notifyEvent(3, "", null);
    }

    @Override
    public void onVideoSkipToEnd(long duration) {

    }

    @Override
    public void onRewardVerify() {
        ChannelChecker.notifyEvent(15, "", null);
    }

    @Override
    public void onRewardStepVerify(int stepType, int stepStatus) {

    }
}
