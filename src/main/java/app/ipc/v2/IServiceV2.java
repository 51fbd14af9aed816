package app.ipc.v2;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * <p>IPC服务接口</p>
 */
public interface IServiceV2 extends IInterface {

    String getLabel() throws RemoteException;

    String getSummary() throws RemoteException;

    String getExtra() throws RemoteException;

}
