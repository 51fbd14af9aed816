package com.sf.flat.ad;

import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;

import app.channel.check.ChannelChecker;

import java.util.List;

/**
 * Adds channel logging for full-screen load results. Subclasses call super before their own
 * handling; request results are ignored.
 */
public class KsFullScreenLoadListener implements KsLoadManager.FullScreenVideoAdListener {
    @Override
    public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> DetainData) {
        ChannelChecker.logFullScreen(0, "", DetainData);
    }

    @Override
    public void onError(int i, String s) {
        // The message is inserted without quotes or escaping, so the text is not valid JSON.
        ChannelChecker.logFullScreen(1, "{\"code\":" + i + "\"msg\":" + s + "}", null);
    }

    @Override
    public void onRequestResult(int i) {
    }
}
