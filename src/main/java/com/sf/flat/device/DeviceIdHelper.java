/*
 * Resolves a device identifier for a SIM slot by trying several sources in turn. The order is
 * TelephonyManager for that slot, a reflective MSimTelephonyManager, the per-slot IPhoneSubInfo
 * binder held by SubInfoProxy, and finally TelephonyManager slot 0. Each source swallows its own
 * failures and yields null or empty, so the chain moves on and ends with an empty string. System
 * properties are read through a reflective SystemProperties.get that is cached after first use.
 */
package com.sf.flat.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 通过telephonyManager获取和系统属性读取IMEI
 */

public class DeviceIdHelper {

    /**
     * Same API-level branching as getImeiForSlot but pinned to slot 0, with the slotless call
     * before API 23; any throwable, such as a missing phone permission, gives null.
     */
    @SuppressLint("MissingPermission")
    private static String getImeiFallback(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return telephonyManager.getImei(0);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return telephonyManager.getDeviceId(0);
            } else {
                return telephonyManager.getDeviceId();
            }
        } catch (Throwable ignored) {

        }

        return null;
    }

    /**
     * @param slotId 卡槽号 0 or 1
     */
    public static String getDeviceIdForSlot(Context context, int slotId) {
        // Sources are tried in this order and the first non-empty result wins; for example, if the
        // slot lookup throws and the MSim class is absent, the SubInfoProxy binder answer is
        // returned.
        String id = getImeiForSlot(context, slotId);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }

        id = getMsimDeviceId(context, slotId);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }

        id = (String) SubInfoProxy.getInstance(slotId).invokeService("getDeviceId", new Class<?>[]{});
        if (!TextUtils.isEmpty(id)) {
            return id;
        }

        id = getImeiFallback(context);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }

        // Never null: callers get an empty string when every source fails.
        return "";
    }

    @SuppressLint("MissingPermission")
    private static String getImeiForSlot(Context context, int slotId) {

        String id = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                id = telephonyManager.getImei(slotId);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                id = telephonyManager.getDeviceId(slotId);
            } else {
                id = telephonyManager.getDeviceId();
            }
        } catch (Throwable ignored) {
        }

        return id;
    }

    private static String getMsimDeviceId(Context context, int slotId) {
        String deviceId = null;
        try {
            // The class exists only on some builds; elsewhere ClassNotFoundException lands in the
            // catch and null is returned.
            Class<?> msimClass = Class.forName("android.telephony.MSimTelephonyManager");
            Object msimTelephonyService = msimClass.getDeclaredMethod("getDefault").invoke(msimClass);
            deviceId = (String) msimClass.getMethod("getDeviceId", int.class).invoke(msimTelephonyService, slotId);
        } catch (Exception ignored) {

        }

        return deviceId;
    }

    private static Method getPropertyMethod;

    public static String getSystemProperty(String name) {

        try {
            // The Method is resolved once and kept in the static field, so later reads skip the
            // reflective lookup.
            if (getPropertyMethod == null) {
                getPropertyMethod = Class.forName("android.os.SystemProperties")
                        .getDeclaredMethod("get", String.class);
                getPropertyMethod.setAccessible(true);
            }
            return (String) getPropertyMethod.invoke(null, name);
        } catch (Exception ignored) {
        }
        return "";
    }
}
