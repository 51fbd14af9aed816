package app.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * <p>IPC服务接口</p>
 */
public interface IService extends IInterface {

    String getLabel() throws RemoteException;

    String getCode() throws RemoteException;

    String getSummary() throws RemoteException;

}
