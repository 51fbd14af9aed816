// Stand-in for the Pangle (CSJ) ad SDK's TTRewardVideoAd: showing it reports show, video complete, reward verified
// and close to the interaction listener, in that order on the main looper. No play-again round is ever offered.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    // The stand-in serves only plain videos.
    private static final int VIDEO_TYPE_PLAIN = 0;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

        void onSkippedVideo();
    }

    private RewardAdInteractionListener listener;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setRewardPlayAgainInteractionListener(RewardAdInteractionListener listener) {
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public int getRewardVideoAdType() {
        return VIDEO_TYPE_PLAIN;
    }

    public void showRewardVideoAd(Activity activity) {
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
                // Amount and name are always 0 and empty here; the SDK reports the reward set on
                // the slot.
                listener.onRewardVerify(true, 0, "", 0, "");
            }
        }, 0);
        TTAdNative.post(() -> {
            if (listener != null) {
                listener.onAdClose();
            }
        }, 0);
    }
}
