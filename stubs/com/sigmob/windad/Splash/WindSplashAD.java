// Stand-in for the Sigmob ad SDK's WindSplashAD: loadAdOnly answers on the main looper (loaded for a request with a
// placement id, an error without one); showAd puts a plain solid-colour View into the container, then reports
// present and close (the view is removed on close unless auto-hide is disabled).
package com.sigmob.windad.Splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sigmob.windad.WindAdError;

public class WindSplashAD {
    private final WindSplashAdRequest request;
    private final WindSplashADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    public WindSplashAD(Activity activity, WindSplashAdRequest request, WindSplashADListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void loadAdOnly() {
        Log.d("WindAds", "load splash " + request.getPlacementId() + " user=" + request.getUserId());
        main.post(() -> {
            if (TextUtils.isEmpty(request.getPlacementId())) {
                listener.onSplashAdFailToLoad(new WindAdError(WindAdError.ERROR_PLACEMENT_EMPTY, "placementId is empty"),
                        request.getPlacementId());
                return;
            }
            ready = true;
            listener.onSplashAdSuccessLoad();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(ViewGroup container) {
        ready = false;
        View view = new View(container.getContext());
        view.setBackgroundColor(Color.rgb(64, 128, 255));
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Closes right after present here; the real SDK closes only when the ad ends or is
        // skipped.
        main.post(() -> {
            listener.onSplashAdSuccessPresent();
            if (!request.isDisableAutoHideAd()) {
                container.removeView(view);
            }
            listener.onSplashClosed();
        });
    }
}
