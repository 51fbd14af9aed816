// Stand-in for the Pangle (CSJ) ad SDK's TTAdNative: the ad loader. Every request is logged (tag TTAdNative) and
// answered on the main looper: an empty code id gets onError, any other id gets freshly made ad objects.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    static final String TAG = "TTAdNative";
    private static final int ERROR_EMPTY_CODE_ID = -1;

    private final Context context;

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        default void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
        }
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        default void onRewardVideoCached(TTRewardVideoAd ad) {
        }
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(TTSplashAd ad);

        void onTimeout();
    }

    TTAdNative(Context context) {
        this.context = context;
    }

    static void post(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    /**
     * Logs the request; answers onError through fail when the code id is empty and returns false.
     */
    private boolean accept(String kind, AdSlot slot, ErrorSink fail) {
        Log.i(TAG, "load " + kind + " " + slot);
        if (TextUtils.isEmpty(slot.codeId)) {
            post(() -> fail.onError(ERROR_EMPTY_CODE_ID, "code id is empty"), 0);
            return false;
        }
        return true;
    }

    private interface ErrorSink {
        void onError(int code, String message);
    }

    private void loadExpress(String kind, AdSlot slot, NativeExpressAdListener listener) {
        if (accept(kind, slot, listener::onError)) {
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                ads.add(new TTNativeExpressAd(context, slot));
            }
            post(() -> listener.onNativeExpressAdLoad(ads), 0);
        }
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress("nativeExpress", slot, listener);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress("bannerExpress", slot, listener);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress("interactionExpress", slot, listener);
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        if (accept("fullScreenVideo", slot, listener::onError)) {
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
            post(() -> listener.onFullScreenVideoAdLoad(ad), 0);
            post(() -> {
                listener.onFullScreenVideoCached();
                listener.onFullScreenVideoCached(ad);
            }, 0);
        }
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        if (accept("rewardVideo", slot, listener::onError)) {
            TTRewardVideoAd ad = new TTRewardVideoAd();
            post(() -> listener.onRewardVideoAdLoad(ad), 0);
            post(() -> {
                listener.onRewardVideoCached();
                listener.onRewardVideoCached(ad);
            }, 0);
        }
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener) {
        if (accept("splash", slot, listener::onError)) {
            TTSplashAd ad = new TTSplashAd(context);
            post(() -> listener.onSplashAdLoad(ad), 0);
        }
    }
}
