package com.rentedex.cmp.downloadManagement.pm.communicate.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Hears the state of the meeting-server connection. Listeners extend Stub, as for a remote
 * interface; the client calls them on its own threads.
 */
public interface PMIConnectionListener extends IInterface {
    void onConnecting(int code) throws RemoteException;

    void onConnectFailed(String code) throws RemoteException;

    void onDisconnected(String code) throws RemoteException;

    void onConnected() throws RemoteException;

    abstract class Stub extends Binder implements PMIConnectionListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
