// Stand-in for the Pangle (CSJ) ad SDK's TTAdManager: reports the stand-in's version and creates ad loaders.
// Asks for no permissions.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    private static final String VERSION = "0.0.0-standin";

    public String getSDKVersion() {
        return VERSION;
    }

    public String getPluginVersion() {
        return VERSION;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    public void requestPermissionIfNecessary(Context context) {
    }
}
