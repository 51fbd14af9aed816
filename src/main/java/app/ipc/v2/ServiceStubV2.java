package app.ipc.v2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import cn.tongdun.android.shell.liliiil.l1iii11ii1liil;

/**
 * <p>ipc服务</p>
 */
public abstract class ServiceStubV2 extends Binder implements IServiceV2 {

    static {
        l1iii11ii1liil.liliiil("", "", "");
    }

    public static IServiceV2 getDefaultImpl() {
        return ServiceProxyV2.defaultImpl;
    }

    public static IServiceV2 asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder
            .queryLocalInterface(l1iii11ii1liil.liliiil("", "", ""));
        if (localInterface != null && localInterface instanceof IServiceV2) {
            return (IServiceV2) localInterface;
        }
        ServiceProxyV2 serviceProxy = new ServiceProxyV2(binder);
        return serviceProxy;
    }

}
