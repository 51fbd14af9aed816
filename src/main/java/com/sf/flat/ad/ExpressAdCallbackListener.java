/*
 * Relays native express ad callbacks to ChannelChecker.onNativeExpressEvent, with both extra
 * arguments null: 9 for show, 10 for click and 12 for dismiss. Render success and render failure
 * are both ignored, so a render error produces no event.
 */
package com.sf.flat.ad;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import app.channel.check.ChannelChecker;

public class ExpressAdCallbackListener implements TTNativeExpressAd.AdInteractionListener {
    @Override
    public void onAdClicked(View view, int type) {
        ChannelChecker.onNativeExpressEvent(10,null,null);
    }

    @Override
    public void onAdShow(View view, int type) {
        ChannelChecker.onNativeExpressEvent(9,null,null);
    }

    @Override
    public void onRenderFail(View view, String msg, int code) {

    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {

    }

    @Override
    public void onAdDismiss() {
        ChannelChecker.onNativeExpressEvent(12,null,null);
    }
}
