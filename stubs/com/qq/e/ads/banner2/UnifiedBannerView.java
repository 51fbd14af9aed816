// Stand-in for Tencent's GDT ad SDK UnifiedBannerView: a plain solid-colour View; loadAD answers on the main
// looper (onADReceive, or onNoAD for an empty posId); once shown in a window it is exposed, and it stays until the
// app removes it.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public class UnifiedBannerView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean loaded, exposed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        this(activity, posId, listener, null, null);
    }

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener,
                             Map<String, String> params, String token) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        setBackgroundColor(Color.rgb(230, 200, 40));
    }

    /**
     * Ignored here; the SDK reloads the banner every given number of seconds.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        handler.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(4001, "posId is empty"));
            } else {
                loaded = true;
                listener.onADReceive();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && !exposed) {
            exposed = true;
            handler.post(listener::onADExposure);
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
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
