// Stand-in for Tencent's GDT ad SDK ServerSideVerificationOptions: the reward check data, only kept.
package com.qq.e.ads.rewardvideo;

public class ServerSideVerificationOptions {
    public final String customData;
    public final String userId;

    private ServerSideVerificationOptions(Builder b) {
        customData = b.customData;
        userId = b.userId;
    }

    public static class Builder {
        private String customData;
        private String userId;

        public Builder setCustomData(String v) {
            customData = v;
            return this;
        }

        public Builder setUserId(String v) {
            userId = v;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(this);
        }
    }
}
