// Stand-in for a hook library of unknown origin (com.android.col.probe.PPC). Nothing is hooked here: init calls do
// nothing, rcP returns null ("not handled", so the activity runs its own code), getDaInfo null, getDaAgainType 0.
package com.android.col.probe;

import android.content.Context;
import android.view.MotionEvent;

import org.json.JSONObject;

public class PPC {
    public static void init(Context context, String version) {
    }

    public static void initRC(Context context, Object daManager, Class<?> activityClass) {
    }

    public static Object rcP(int group, int event, Object target, Object[] args) {
        return null;
    }

    public static void dt(MotionEvent ev) {
    }

    public static JSONObject getDaInfo(int sdkId, String sdkVersion, String pluginVersion, int adType, Object ad) {
        return null;
    }

    public static int getDaAgainType(int sdkId, String sdkVersion, String pluginVersion, int adType, Object ad) {
        return 0;
    }
}
