// Stand-in for the Kuaishou ad SDK's entry point KsAdSDK: init always succeeds; the load
// manager answers loads on the main looper (see KsLoadManager).
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    public static boolean init(Context context, SdkConfig sdkConfig) {
        return true;
    }

    /**
     * A fixed value, not the SDK's own version.
     */
    public static String getSDKVersion() {
        return "0.0.1";
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
