/*
 * A cached-ad entry that also receives native express load results. An error becomes
 * ChannelChecker.onNativeExpressEvent code 1 with "code,msg" text, so code 2 with msg "busy" gives
 * "2,busy". A successful load becomes code 0 carrying the whole ad list.
 */
package com.sf.flat.ad;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

import app.channel.check.ChannelChecker;

public class NativeExpressAdLoadListener extends CsjAdProvider.CachedAd implements TTAdNative.NativeExpressAdListener {

    NativeExpressAdLoadListener(int platform, String id) {
        super(platform, id);
    }

    @Override
    public void onError(int code, String msg) {
        ChannelChecker.onNativeExpressEvent(1, code + "," + msg, null);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        ChannelChecker.onNativeExpressEvent(0, null, ads);
    }
}
