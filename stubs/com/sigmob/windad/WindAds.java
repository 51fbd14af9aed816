// Stand-in for the Sigmob ad SDK's WindAds: the shared instance logs the app id it is started with; starting
// always succeeds.
package com.sigmob.windad;

import android.content.Context;
import android.util.Log;

public class WindAds {
    private static final WindAds SHARED = new WindAds();

    public static WindAds sharedAds() {
        return SHARED;
    }

    public static String getVersion() {
        return "0.0.1";
    }

    public boolean startWithOptions(Context context, WindAdOptions options) {
        Log.d("WindAds", "started appId=" + options.getAppId());
        return true;
    }
}
