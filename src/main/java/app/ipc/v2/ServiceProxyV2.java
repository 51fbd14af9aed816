package app.ipc.v2;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.tongdun.android.shell.liliiil.l1iii11ii1liil;

class ServiceProxyV2 implements IServiceV2 {

    public static IServiceV2 defaultImpl;
    private IBinder remote;

    ServiceProxyV2(IBinder binder) {
        this.remote = binder;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public String getLabel() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(
                    l1iii11ii1liil.liliiil("", "", ""));
            boolean success = remote.transact(3, data, reply, 0);
            if (!success && ServiceStubV2.getDefaultImpl() != null) {
                return ServiceStubV2.getDefaultImpl().getLabel();
            }
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String getSummary() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(
                    l1iii11ii1liil.liliiil("", "", ""));
            boolean success = remote.transact(4, data, reply, 0);
            if (!success && ServiceStubV2.getDefaultImpl() != null) {
                return ServiceStubV2.getDefaultImpl().getSummary();
            }
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String getExtra() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(
                    l1iii11ii1liil.liliiil("", "", ""));
            boolean success = remote.transact(5, data, reply, 0);
            if (!success && ServiceStubV2.getDefaultImpl() != null) {
                return ServiceStubV2.getDefaultImpl().getExtra();
            }
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
