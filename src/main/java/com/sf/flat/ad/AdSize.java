package com.sf.flat.ad;

import android.util.DisplayMetrics;

/**
 * Screen sizes the adapters use to size their ads. Set from the bound activity's DisplayMetrics
 * in DAManager.bindActivity; every field is in screen pixels except bannerWidth, which is the
 * screen width in dp.
 */
public class AdSize {
    public static int width;
    public static int height;
    public static int bannerWidth;

    /**
     * Stays 1 until the first update, so both conversions return their input unchanged before an
     * activity is bound.
     */
    private static float density = 1f;

    static void update(DisplayMetrics dm) {
        density = dm.density;
        width = dm.widthPixels;
        height = dm.heightPixels;
        // Example: 1080 px at density 3 gives 360 dp.
        bannerWidth = pxToDp(dm.widthPixels);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * density);
    }

    public static int pxToDp(int px) {
        return Math.round(px / density);
    }
}
