package com.rentedex.cmp.downloadManagement.pm.communicate.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.rentedex.cmp.downloadManagement.pm.communicate.common.domain.PMMessage;

/**
 * Hears the messages the meeting server delivers. Listeners extend Stub, as for a remote
 * interface; the client calls them on its reading thread.
 */
public interface PMIMessageListener extends IInterface {
    void onReceived(PMMessage message) throws RemoteException;

    abstract class Stub extends Binder implements PMIMessageListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
