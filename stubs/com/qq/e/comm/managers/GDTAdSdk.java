// Stand-in for Tencent's GDT ad SDK entry point GDTAdSdk: init does nothing; the manager has no buyer id.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    private static final Manager manager = new Manager();

    public static void init(Context context, String appId) {
    }

    public static Manager getGDTAdManger() {
        return manager;
    }

    public static class Manager {
        /** The stand-in has no buyer id. */
        public String getBuyerId() {
            return null;
        }
    }
}
