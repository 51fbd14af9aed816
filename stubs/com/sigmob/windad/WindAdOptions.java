// Stand-in for the Sigmob ad SDK's WindAdOptions: keeps only the app id the SDK is started with (not its key or
// flag).
package com.sigmob.windad;

public class WindAdOptions {
    private final String appId;

    public WindAdOptions(String appId, String appKey, boolean flag) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
