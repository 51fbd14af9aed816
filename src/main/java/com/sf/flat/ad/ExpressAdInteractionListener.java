/*
 * Routes express ad interaction callbacks to ChannelChecker.onInteractionExpressEvent, each with
 * null extras: show sends 9, click sends 10 and dismiss sends 12. Render results are dropped, so a
 * failed render sends nothing.
 */
package com.sf.flat.ad;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import app.channel.check.ChannelChecker;

public class ExpressAdInteractionListener implements TTNativeExpressAd.AdInteractionListener {

    @Override
    public void onAdClicked(View view, int type) {
        ChannelChecker.onInteractionExpressEvent(10, null, null);
    }

    @Override
    public void onAdShow(View view, int type) {
        ChannelChecker.onInteractionExpressEvent(9, null, null);
    }

    @Override
    public void onRenderFail(View view, String msg, int code) {
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
    }

    @Override
    public void onAdDismiss() {
        ChannelChecker.onInteractionExpressEvent(12, null, null);
    }
}
