// Stand-in for the Aliyun device-security SDK's SecurityDevice: after init, getSession() answers code 10000 with a
// fresh random session; before init it answers a failure code and no session.
package net.security.device.api;

import android.content.Context;

import java.util.UUID;

public class SecurityDevice {
    private static final int CODE_SUCCESS = 10000;
    private static final int CODE_NOT_INITED = 10002;

    private static final SecurityDevice INSTANCE = new SecurityDevice();

    private volatile boolean inited;

    public static SecurityDevice getInstance() {
        return INSTANCE;
    }

    /** listener: the callers pass null. */
    public void init(Context context, String appKey, Object listener) {
        inited = true;
    }

    public SecuritySession getSession() {
        if (!inited) {
            return new SecuritySession(CODE_NOT_INITED, null);
        }
        return new SecuritySession(CODE_SUCCESS, UUID.randomUUID().toString());
    }
}
