// Stand-in for Tencent's GDT ad SDK ServerSideVerificationOptions: the reward check data, not kept.
package com.qq.e.ads.rewardvideo;

public class ServerSideVerificationOptions {
    private ServerSideVerificationOptions(Builder b) {
    }

    public static class Builder {
        public Builder setCustomData(String v) {
            return this;
        }

        public Builder setUserId(String v) {
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(this);
        }
    }
}
