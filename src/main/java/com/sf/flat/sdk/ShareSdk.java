/*
 * Holds one process-wide pair of Context and AppConfig that other classes reach through
 * getInstance. init must run first, since getInstance returns null until then; later init calls
 * are ignored and keep the first pair.
 */
package com.sf.flat.sdk;

import android.content.Context;
import android.text.TextUtils;

/**
 * 访问渠道的入口
 *
 */

public class ShareSdk {

    private Context context;
    private AppConfig config;
    /**
     * volatile so a thread reading it outside the lock sees the instance fully constructed inside
     * it.
     */
    private static volatile ShareSdk instance;

    private ShareSdk(Context context, AppConfig config) {
        this.context = context;
        this.config = config;
    }

    public static ShareSdk getInstance() {
        return instance;
    }

    public static void init(Context context, AppConfig config) {
        // 双重校验锁
        if (instance == null) {
            synchronized (ShareSdk.class) {
                if (instance == null) {
                    instance = new ShareSdk(context, config);
                }
            }
        }
    }

    public AppConfig getConfig() {
        return config;
    }

    public boolean hasAppId() {
        // TextUtils.isEmpty treats null and an empty string alike, so an unset id counts as
        // missing.
        return !TextUtils.isEmpty(config.getAppId());
    }

    public boolean hasAppSecret() {
        return !TextUtils.isEmpty(config.getAppSecret());
    }

    public Context getContext() {
        return context;
    }

    /**
     * Fluent config: each setter returns the same object and build returns it unchanged, so calls
     * can be chained.
     */
    public static final class AppConfig {

        // 应用Id
        private String appId;

        // 应用密钥
        private String appSecret;

        public AppConfig build() {
            return this;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public AppConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public AppConfig setCredentials(String appId, String appSecret) {
            return this;
        }

        public AppConfig setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }
    }

}
