/*
 * Reports the outcome of a reward-video load request to ChannelChecker.notifyEvent. A failure is
 * sent as a JSON payload, a successful load hands over the loaded ad list itself, and the
 * request-count callback is ignored.
 */
package com.sf.flat.ad;

import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;

import app.channel.check.ChannelChecker;

import java.util.List;

import org.json.JSONObject;

public class RewardVideoLoadListener implements KsLoadManager.RewardVideoAdListener {

    @Override
    public void onError(int code, String msg) {
        // JSONObject.quote wraps and escapes the message, so code 5 with msg say "x" gives
        // {"code":5,"msg":"say \"x\""}.
        ChannelChecker.notifyEvent(1, "{\"code\":" + code + ",\"msg\":" + JSONObject.quote(msg) + "}", null);
    }

    @Override
    public void onRequestResult(int adNumber) {

    }

    @Override
    public void onRewardVideoAdLoad(List<KsRewardVideoAd> rewardVideoAdList) {
        ChannelChecker.notifyEvent(0, "", rewardVideoAdList);
    }
}
