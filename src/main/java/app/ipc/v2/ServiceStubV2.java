package app.ipc.v2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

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
        return new ServiceProxyV2(binder);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        String descriptor = l1iii11ii1liil.liliiil("", "", "");
        switch (code) {
            case 3:
                data.enforceInterface(descriptor);
                reply.writeNoException();
                reply.writeString(getLabel());
                return true;
            case 4:
                data.enforceInterface(descriptor);
                reply.writeNoException();
                reply.writeString(getSummary());
                return true;
            case 5:
                data.enforceInterface(descriptor);
                reply.writeNoException();
                reply.writeString(getExtra());
                return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

}
