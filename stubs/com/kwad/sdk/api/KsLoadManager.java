// Stand-in for the Kuaishou ad SDK's KsLoadManager: every load answers on the main looper; a scene with a
// placement id (> 0) gets onRequestResult and then a list of adNum loaded ads, a scene without one gets onError.
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class KsLoadManager {
    static final String TAG = "KsAdSDK";
    static final int ERROR_NO_POS_ID = 40003;
    private final Handler main = new Handler(Looper.getMainLooper());

    KsLoadManager() {
    }

    public interface InterstitialAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onInterstitialAdLoad(List<KsInterstitialAd> adList);
    }

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> adList);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> adList);
    }

    /**
     * Every load with a posId fills here; the SDK can also answer onError when no ad is available
     * or the request fails.
     */
    public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
        log("interstitial", scene);
        main.post(() -> {
            if (scene.getPosId() <= 0) {
                listener.onError(ERROR_NO_POS_ID, "no posId");
                return;
            }
            List<KsInterstitialAd> list = new ArrayList<>();
            for (int i = 0; i < count(scene); i++) {
                list.add(new KsInterstitialAd(scene));
            }
            listener.onRequestResult(list.size());
            listener.onInterstitialAdLoad(list);
        });
    }

    public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) {
        log("feed", scene);
        main.post(() -> {
            if (scene.getPosId() <= 0) {
                listener.onError(ERROR_NO_POS_ID, "no posId");
                return;
            }
            List<KsFeedAd> list = new ArrayList<>();
            for (int i = 0; i < count(scene); i++) {
                list.add(new KsFeedAd(scene));
            }
            listener.onFeedAdLoad(list);
        });
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        log("fullscreen", scene);
        main.post(() -> {
            if (scene.getPosId() <= 0) {
                listener.onError(ERROR_NO_POS_ID, "no posId");
                return;
            }
            List<KsFullScreenVideoAd> list = new ArrayList<>();
            for (int i = 0; i < count(scene); i++) {
                list.add(new KsFullScreenVideoAd(scene));
            }
            listener.onRequestResult(list.size());
            listener.onFullScreenVideoAdLoad(list);
        });
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        log("reward", scene);
        main.post(() -> {
            if (scene.getPosId() <= 0) {
                listener.onError(ERROR_NO_POS_ID, "no posId");
                return;
            }
            List<KsRewardVideoAd> list = new ArrayList<>();
            for (int i = 0; i < count(scene); i++) {
                list.add(new KsRewardVideoAd(scene));
            }
            listener.onRequestResult(list.size());
            listener.onRewardVideoAdLoad(list);
        });
    }

    private static int count(KsScene scene) {
        return Math.max(1, scene.getAdNum());
    }

    private static void log(String kind, KsScene scene) {
        Log.d(TAG, "load " + kind + " posId=" + scene.getPosId() + " extra=" + scene.getRewardCallbackExtraData());
    }
}
