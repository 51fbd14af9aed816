/*
 * Reports full-screen video load results to ChannelChecker.onFullScreenVideoEvent. An error sends
 * code 1 with "code,msg" text, so code 5 with msg "x" becomes "5,x". A load sends code 0 with the
 * ad, and the cached callback sends nothing.
 */
package com.sf.flat.ad;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import app.channel.check.ChannelChecker;

public class FullScreenVideoLoadListener implements TTAdNative.FullScreenVideoAdListener {

    @Override
    public void onError(int code, String msg) {
        ChannelChecker.onFullScreenVideoEvent(1, code + "," + msg, null);
    }

    @Override
    public void onFullScreenVideoCached() {

    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
        ChannelChecker.onFullScreenVideoEvent(0, null, ad);
    }
}
