// Stand-in for the Pangle (CSJ) ad SDK's TTAdSdk: init answers success through its callback,
// posted on the main looper; getAdManager returns the one ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    private static final TTAdManager adManager = new TTAdManager();

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig, InitCallback callback) {
        // Never calls fail, unlike the SDK.
        new Handler(Looper.getMainLooper()).post(callback::success);
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
