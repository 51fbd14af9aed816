// Stand-in for the Sigmob ad SDK's WindAdOptions: the app id and key the SDK is started with, plus one flag; only
// kept.
package com.sigmob.windad;

public class WindAdOptions {
    private final String appId;
    private final String appKey;
    private final boolean flag;

    public WindAdOptions(String appId, String appKey, boolean flag) {
        this.appId = appId;
        this.appKey = appKey;
        this.flag = flag;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
