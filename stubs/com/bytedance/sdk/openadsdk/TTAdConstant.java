// Stand-in for the Pangle (CSJ) ad SDK's TTAdConstant: the constants the adapter passes or compares.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;
    public static final int TITLE_BAR_THEME_DARK = 1;
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
}
