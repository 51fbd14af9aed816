/*
 * Forwards splash load outcomes to ChannelChecker.onSplashEvent: success sends event 0 with the
 * loaded ad, while an error (as "code,message") and a timeout (as "time out") both send event 1
 * with no ad.
 */
package com.sf.flat.ad;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import app.channel.check.ChannelChecker;

public class SplashAdListener extends CsjAdProvider.CachedAd implements TTAdNative.SplashAdListener {
    SplashAdListener(int adType, String adKey) {
        super(adType, adKey);
    }

    @Override
    public void onError(int code, String message) {
        ChannelChecker.onSplashEvent(1,code+","+message, null);
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        ChannelChecker.onSplashEvent(0, null, ad);
    }

    @Override
    public void onTimeout() {
        ChannelChecker.onSplashEvent(1, "time out",null);
    }
}
