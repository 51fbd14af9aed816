// Stand-in for the Kuaishou ad SDK's KsVideoPlayConfig: play options (landscape, sound), built by
// KsVideoPlayConfig.Builder and not kept.
package com.kwad.sdk.api;

public class KsVideoPlayConfig {
    private KsVideoPlayConfig(Builder b) {
    }

    public static class Builder {
        public Builder showLandscape(boolean showLandscape) {
            return this;
        }

        public Builder videoSoundEnable(boolean videoSoundEnable) {
            return this;
        }

        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig(this);
        }
    }
}
