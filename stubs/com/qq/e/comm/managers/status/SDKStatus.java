// Stand-in for Tencent's GDT ad SDK SDKStatus: reports the stand-in's own version.
package com.qq.e.comm.managers.status;

public class SDKStatus {
    public static String getIntegrationSDKVersion() {
        return "1.0.0";
    }
}
