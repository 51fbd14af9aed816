// Stand-in for Tencent's GDT ad SDK entry point GDTAdSdk: init keeps the app id; the manager answers a buyer id.
package com.qq.e.comm.managers;

import android.content.Context;

import java.util.UUID;

public class GDTAdSdk {
    private static final Manager manager = new Manager();

    public static void init(Context context, String appId) {
        manager.appId = appId;
        if (manager.buyerId == null) {
            manager.buyerId = UUID.randomUUID().toString();
        }
    }

    public static Manager getGDTAdManger() {
        return manager;
    }

    public static class Manager {
        String appId;
        String buyerId;

        /** The id made at init; null before it. */
        public String getBuyerId() {
            return buyerId;
        }
    }
}
