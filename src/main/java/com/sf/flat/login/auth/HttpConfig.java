/*
 * Runs configure once, when the interface's constant field is initialised. configure builds an
 * OkHttp client that retries on connection failure and has 60-second connect and read timeouts,
 * then returns true.
 */
package com.sf.flat.login.auth;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * function: 网络请求统一配置信息
 */
public interface HttpConfig {
    boolean configured = configure();

    static boolean configure() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder().retryOnConnectionFailure(true);
        final OkHttpClient client = builder.connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
        return true;
    }
}
