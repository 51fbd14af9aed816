/*
 * Full-screen placement base that implements the SDK's full-screen interaction listener and
 * forwards each event to ChannelChecker with a numeric code. The codes are 3 for start, 4 for
 * click, 5 for dismiss, 6 for end, 7 for error and 8 for skip. KsFullScreenData calls super before
 * its own handling.
 */
package com.sf.flat.ad;

import com.kwad.sdk.api.KsFullScreenVideoAd;

import app.channel.check.ChannelChecker;

public class KsFullScreenBase extends KsAdapter.KsAdData implements KsFullScreenVideoAd.FullScreenVideoAdInteractionListener  {
    KsFullScreenBase(int type, String key) {
        super(type, key);
    }

    @Override
    public void onAdClicked() {
        ChannelChecker.logFullScreen(4, "", null);
    }

    @Override
    public void onPageDismiss() {
        ChannelChecker.logFullScreen(5, "", null);
    }

    @Override
    public void onSkippedVideo() {
        ChannelChecker.logFullScreen(8, "", null);

    }

    @Override
    public void onVideoPlayEnd() {
        ChannelChecker.logFullScreen(6, "", null);
    }

    @Override
    public void onVideoPlayError(int code, int extra) {
        // The payload is built as JSON text; code 1 with extra 2 gives {"code":1,"extra":2}.
        ChannelChecker.logFullScreen(7, "{\"code\":" + code + ",\"extra\":" + extra + "}", null);
    }

    @Override
    public void onVideoPlayStart() {
        ChannelChecker.logFullScreen(3, "", null);
    }

}
