/*
 * Forwards the results of an express ad load to ChannelChecker.onExpressEvent: an error becomes
 * event 1 with "code,message" text, and a success becomes event 0 with the loaded ads.
 */
package com.sf.flat.ad;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import app.channel.check.ChannelChecker;

import java.util.List;

public class ExpressDrawAdListener extends CsjAdProvider.CachedAd implements TTAdNative.NativeExpressAdListener {
    ExpressDrawAdListener(int adType, String adKey) {
        super(adType,adKey);
    }

    @Override
    public void onError(int code, String message) {
        ChannelChecker.onExpressEvent(1,code+","+message,null);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        ChannelChecker.onExpressEvent(0,null,ads);
    }
}
