// Stand-in for the Sigmob ad SDK's WindRewardedVideoAd: loadAd answers on the main looper (pre-load and load
// success for a request with a placement id, a load error without one); show (once ready) reports play start, play
// end and close with the reward verified (WindRewardInfo complete) on the main looper.
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.sigmob.windad.WindAdError;

import java.util.HashMap;

public class WindRewardedVideoAd {
    private final WindRewardAdRequest request;
    private final Handler main = new Handler(Looper.getMainLooper());
    private WindRewardedVideoAdListener listener;
    private boolean ready;

    public WindRewardedVideoAd(Activity activity, WindRewardAdRequest request) {
        this.request = request;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        String id = request.getPlacementId();
        Log.d("WindAds", "load reward " + id + " user=" + request.getUserId() + " options=" + request.getOptions());
        main.post(() -> {
            if (TextUtils.isEmpty(id)) {
                listener.onVideoAdLoadError(new WindAdError(WindAdError.ERROR_PLACEMENT_EMPTY, "placementId is empty"), id);
                return;
            }
            ready = true;
            listener.onVideoAdPreLoadSuccess(id);
            listener.onVideoAdLoadSuccess(id);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity, HashMap<String, String> options) {
        String id = request.getPlacementId();
        boolean wasReady = ready;
        ready = false;
        main.post(() -> {
            if (!wasReady) {
                listener.onVideoAdPlayError(new WindAdError(600200, "ad not ready"), id);
                return;
            }
            listener.onVideoAdPlayStart(id);
            listener.onVideoAdPlayEnd(id);
            // Always complete here; the real SDK reports complete only when the reward was
            // actually earned.
            listener.onVideoAdClosed(new WindRewardInfo(true), id);
        });
    }
}
