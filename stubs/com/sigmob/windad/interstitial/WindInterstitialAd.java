// Stand-in for the Sigmob ad SDK's WindInterstitialAd: loadAd answers on the main looper (pre-load and load success
// for a request with a placement id, a load error without one); show (once ready) reports play start, play end and
// close on the main looper.
package com.sigmob.windad.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.sigmob.windad.WindAdError;

import java.util.HashMap;

public class WindInterstitialAd {
    private final WindInterstitialAdRequest request;
    private final Handler main = new Handler(Looper.getMainLooper());
    private WindInterstitialAdListener listener;
    private boolean ready;

    public WindInterstitialAd(Activity activity, WindInterstitialAdRequest request) {
        this.request = request;
    }

    public void setWindInterstitialAdListener(WindInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        String id = request.getPlacementId();
        Log.d("WindAds", "load interstitial " + id + " user=" + request.getUserId());
        main.post(() -> {
            if (TextUtils.isEmpty(id)) {
                listener.onInterstitialAdLoadError(
                        new WindAdError(WindAdError.ERROR_PLACEMENT_EMPTY, "placementId is empty"), id);
                return;
            }
            ready = true;
            listener.onInterstitialAdPreLoadSuccess(id);
            listener.onInterstitialAdLoadSuccess(id);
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
                listener.onInterstitialAdPlayError(new WindAdError(600200, "ad not ready"), id);
                return;
            }
            // Start, end and close come in one pass here; the real SDK closes only when the user
            // dismisses the ad.
            listener.onInterstitialAdPlayStart(id);
            listener.onInterstitialAdPlayEnd(id);
            listener.onInterstitialAdClosed(id);
        });
    }
}
