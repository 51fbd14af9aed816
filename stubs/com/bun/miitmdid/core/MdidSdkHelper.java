// Stand-in for the MSA OAID SDK's MdidSdkHelper: no device identifier service exists here, so the listener is told,
// on the main looper, that OAID is not supported.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidSdkHelper {
    public static void InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        final IdSupplier supplier = new IdSupplier() {
            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String getOAID() {
                return "";
            }
        };
        new Handler(Looper.getMainLooper()).post(() -> listener.OnSupport(false, supplier));
    }
}
