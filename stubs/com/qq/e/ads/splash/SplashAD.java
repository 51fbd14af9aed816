// Stand-in for Tencent's GDT ad SDK SplashAD: fetchFullScreenAdOnly answers on the main looper (onADLoaded, or
// onNoAD for an empty posId); showFullScreenAd puts a plain solid-colour View in the container, presents, ticks
// each second and dismisses after SHOW_MS.
package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public class SplashAD {
    static final long SHOW_MS = 3000;
    static final long VALID_MS = 30 * 60 * 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String posId;
    private final SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this(context, posId, listener, 0, null, null, null);
    }

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay,
                    Map<String, String> requestInfo, View skipView, String token) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Only an empty posId fails here; the real fetch can also report onNoAD when no ad is served.
     */
    public void fetchFullScreenAdOnly() {
        handler.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(4001, "posId is empty"));
            } else {
                listener.onADLoaded(System.currentTimeMillis() + VALID_MS);
            }
        });
    }

    public void showFullScreenAd(ViewGroup container) {
        View view = new View(context);
        view.setBackgroundColor(Color.rgb(255, 165, 0));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // A splash taken off the screen reports nothing more.
                handler.removeCallbacksAndMessages(null);
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(() -> {
            listener.onADPresent();
            listener.onADExposure();
        });
        for (long left = SHOW_MS; left > 0; left -= 1000) {
            final long l = left;
            handler.postDelayed(() -> listener.onADTick(l), SHOW_MS - left);
        }
        handler.postDelayed(listener::onADDismissed, SHOW_MS);
    }

    public int getECPM() {
        return 0;
    }

    public void setBidECPM(int ecpm) {
    }

    public void sendWinNotification(int price) {
    }

    public void sendLossNotification(int price, int reason, String adnId) {
    }
}
