/*
 * Reports express ad load outcomes to ChannelChecker.onExpressEvent, as event 1 with
 * "code,message" on error or event 0 with the ad list on success; adType and adKey only reach
 * CachedAd.
 */
package com.sf.flat.ad;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import app.channel.check.ChannelChecker;

import java.util.List;

public class ExpressFeedAdListener extends CsjAdProvider.CachedAd implements TTAdNative.NativeExpressAdListener {
    ExpressFeedAdListener(int adType, String adKey) {
        super(adType, adKey);
    }

    @Override
    public void onError(int code, String message) {
        ChannelChecker.onExpressEvent(1, code+","+message, null);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        ChannelChecker.onExpressEvent(0,null,ads);
    }
}
