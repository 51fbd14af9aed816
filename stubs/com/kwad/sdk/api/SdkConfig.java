// Stand-in for the Kuaishou ad SDK's SdkConfig: the init settings, built by SdkConfig.Builder and not kept.
package com.kwad.sdk.api;

public class SdkConfig {
    private SdkConfig(Builder b) {
    }

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder showNotification(boolean showNotification) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
