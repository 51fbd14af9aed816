/*
 * Relays express ad interactions to ChannelChecker.onExpressEvent as bare event codes with no
 * payload: 10 for a click, 9 for a show and 12 for a dismiss. Render success and render failure
 * send no event.
 */
package com.sf.flat.ad;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import app.channel.check.ChannelChecker;

public class ExpressInteractionListener implements TTNativeExpressAd.AdInteractionListener {
    @Override
    public void onAdClicked(View view, int type) {
        ChannelChecker.onExpressEvent(10, null,null);
    }

    @Override
    public void onAdShow(View view, int type) {
        ChannelChecker.onExpressEvent(9, null,null);
    }

    @Override
    public void onRenderFail(View view, String msg, int code) {

    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {

    }

    @Override
    public void onAdDismiss() {
        ChannelChecker.onExpressEvent(12, null,null);
    }
}
