/*
 * Wraps the IPhoneSubInfo binder service for one SIM slot and lets callers invoke its methods by
 * name. The service is found once through reflective ServiceManager.getService and
 * Stub.asInterface calls. Two shared instances, for slots 0 and 1, are built when the class loads.
 * If no service is found, service stays null and every invocation returns null.
 */
package com.sf.flat.device;

import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * 每个卡槽一个实例，获取IMEI相关信息
 */

public class SubInfoProxy {
    private Object service;

    /**
     * Index equals slot number, which is why getInstance accepts only 0 or 1.
     */
    private static SubInfoProxy[] instances = {new SubInfoProxy(0), new SubInfoProxy(1)};

    public SubInfoProxy(int slotId) {
        lookUpService(slotId);
    }

    public static SubInfoProxy getInstance(int slotId) {

        if (slotId != 0 && slotId != 1) {
            return null;
        }

        return instances[slotId];
    }

    @SuppressWarnings("JavaReflectionMemberAccess")
    private void lookUpService(int slotId) {
        String serviceName = slotId == 1 ? "iphonesubinfo2" : "iphonesubinfo";
        try {
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManagerClass.getDeclaredMethod("getService", String.class);
            getServiceMethod.setAccessible(true);

            // 卡槽1 找不到 iphonesubinfo2 时改用 iphonesubinfo1
            Object binder = getServiceMethod.invoke(null, serviceName);
            if (binder == null && slotId == 1) {
                binder = getServiceMethod.invoke(null, "iphonesubinfo1");
            }

            if (binder == null) {
                return;
            }
            Class<?> iPhoneSubInfoClass = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub");
            Method asInterfaceMethod = iPhoneSubInfoClass.getDeclaredMethod("asInterface", IBinder.class);
            asInterfaceMethod.setAccessible(true);
            service = asInterfaceMethod.invoke(null, binder);
        } catch (Exception ignored) {

        }
    }


    public Object invokeService(String methodName, Class<?>[] parameterTypes, Object... args) {
        if (service == null) {
            return null;
        }

        try {
            // A null parameterTypes is treated as a no-argument method; lookup or invocation
            // failures yield null, the same as a missing service.
            Method method = service.getClass().getMethod(methodName,
                    (parameterTypes == null) ? new Class<?>[]{} : parameterTypes);
            return method.invoke(service, args);
        } catch (Throwable ignored) {

        }

        return null;
    }

}
