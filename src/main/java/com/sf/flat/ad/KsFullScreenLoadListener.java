/*
 * Full-screen load listener that forwards load results to ChannelChecker: code 0 with the ad list,
 * or code 1 with a JSON code and message. KsFullScreenData's listener extends it and calls super
 * first.
 */
package com.sf.flat.ad;

import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;

import app.channel.check.ChannelChecker;

import java.util.List;

import org.json.JSONObject;

public class KsFullScreenLoadListener implements KsLoadManager.FullScreenVideoAdListener {
    @Override
    public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList) {
        ChannelChecker.logFullScreen(0, "", adList);
    }

    @Override
    public void onError(int code, String msg) {
        // JSONObject.quote escapes the message, so the payload stays valid JSON even when it
        // contains quotes.
        ChannelChecker.logFullScreen(1, "{\"code\":" + code + ",\"msg\":" + JSONObject.quote(msg) + "}", null);
    }

    @Override
    public void onRequestResult(int adNumber) {
    }
}
