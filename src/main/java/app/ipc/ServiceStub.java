package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.tongdun.android.shell.liliiil.l1iii11ii1liil;

/**
 * <p>ipc服务</p>
 */
public abstract class ServiceStub extends Binder implements IService {

    static {
        l1iii11ii1liil.liliiil("", "", "");
    }

    public static IService getDefaultImpl() {
        return ServiceProxy.defaultImpl;
    }

    public static IService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder
            .queryLocalInterface(
                l1iii11ii1liil.liliiil("", "", ""));
        if (localInterface != null && localInterface instanceof IService) {
            return (IService) localInterface;
        }
        return new ServiceProxy(binder);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        String descriptor = l1iii11ii1liil.liliiil("", "", "");
        switch (code) {
            case 2:
                data.enforceInterface(descriptor);
                reply.writeNoException();
                reply.writeString(getCode());
                return true;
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
        }
        return super.onTransact(code, data, reply, flags);
    }

}
