// Stand-in for the Pangle (CSJ) ad SDK's TTFullScreenVideoAd: showing it reports show, video complete and close to
// the interaction listener, in that order on the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
    // The stand-in serves only plain videos.
    private static final int VIDEO_TYPE_PLAIN = 0;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public int getFullVideoAdType() {
        return VIDEO_TYPE_PLAIN;
    }

    /**
     * The SDK plays a video on screen; this stub shows nothing and only posts the callbacks.
     */
    public void showFullScreenVideoAd(Activity activity) {
        TTAdNative.post(() -> {
            if (listener != null) {
                listener.onAdShow();
            }
        }, 0);
        TTAdNative.post(() -> {
            if (listener != null) {
                listener.onVideoComplete();
            }
        }, 0);
        TTAdNative.post(() -> {
            if (listener != null) {
                listener.onAdClose();
            }
        }, 0);
    }
}
