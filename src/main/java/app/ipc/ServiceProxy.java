package app.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.tongdun.android.shell.liliiil.l1iii11ii1liil;

class ServiceProxy implements IService {

    public static IService defaultImpl;
    private IBinder remote;

    ServiceProxy(IBinder binder) {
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
            if (!success && ServiceStub.getDefaultImpl() != null) {
                return ServiceStub.getDefaultImpl().getLabel();
            }
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String getCode()  throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(
                l1iii11ii1liil.liliiil("", "", ""));
            boolean success = remote.transact(2, data, reply, 0);
            if (!success && ServiceStub.getDefaultImpl() != null) {
                return ServiceStub.getDefaultImpl().getCode();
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
            if (!success && ServiceStub.getDefaultImpl() != null) {
                return ServiceStub.getDefaultImpl().getSummary();
            }
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

}
