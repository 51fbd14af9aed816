// Stand-in for Tencent's GDT ad SDK VideoOption: the video play settings, not kept.
package com.qq.e.ads.cfg;

public class VideoOption {
    private VideoOption(Builder b) {
    }

    public static class Builder {
        public Builder setAutoPlayMuted(boolean v) {
            return this;
        }

        public Builder setDetailPageMuted(boolean v) {
            return this;
        }

        public Builder setAutoPlayPolicy(int v) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
