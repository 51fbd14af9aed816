/*
 * Forwards splash ad callbacks to ChannelChecker.onSplashAdEvent with null extras: show sends 9,
 * click sends 10, skip sends 8 and time-over sends 12.
 */
package com.sf.flat.ad;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTSplashAd;

import app.channel.check.ChannelChecker;

public class SplashAdInteractionListener implements TTSplashAd.AdInteractionListener {
    @Override
    public void onAdClicked(View view, int type) {
        ChannelChecker.onSplashAdEvent(10,null,null);
    }

    @Override
    public void onAdShow(View view, int type) {
        ChannelChecker.onSplashAdEvent(9,null,null);
    }

    @Override
    public void onAdSkip() {
        ChannelChecker.onSplashAdEvent(8,null,null);
    }

    @Override
    public void onAdTimeOver() {
        ChannelChecker.onSplashAdEvent(12,null,null);
    }
}
