/*
 * Server side of IUpdaterService: a Binder subclass that decodes incoming transactions and calls
 * the abstract methods that a concrete service provides. asInterface gives callers either the
 * local object or an UpdaterServiceProxy that wraps a remote binder.
 */
package com.obretor.push.updater;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class UpdaterServiceStub extends Binder implements IUpdaterService {
	
	public static IUpdaterService asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		} else {
			IInterface iface = binder.queryLocalInterface("com.obretor.push.updater.IUpdaterService");
			// queryLocalInterface returns an object only when the binder has an interface attached
			// for this descriptor in this process; otherwise calls go through the proxy.
			return iface != null && iface instanceof IUpdaterService ? (IUpdaterService) iface
					: new UpdaterServiceProxy(binder);
		}
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case 1:
			// enforceInterface checks the descriptor that the proxy wrote first, and throws
			// SecurityException if it does not match.
			data.enforceInterface("com.obretor.push.updater.IUpdaterService");
			this.startUpdate(data.readString());
			reply.writeNoException();
			break;
		case 2:
			data.enforceInterface("com.obretor.push.updater.IUpdaterService");
			boolean running = this.isUpdateRunning();
			// writeNoException comes before the result because the proxy calls readException
			// before readInt.
			reply.writeNoException();
			reply.writeInt(running ? 1 : 0);
			break;
		case 3:
			data.enforceInterface("com.obretor.push.updater.IUpdaterService");
			this.stopUpdate();
			reply.writeNoException();
			break;
		// INTERFACE_TRANSACTION is the platform's descriptor query and is answered with the
		// interface name; unknown codes fall through to Binder's default handling.
		case INTERFACE_TRANSACTION:
			reply.writeString("com.obretor.push.updater.IUpdaterService");
			break;
		default:
			return super.onTransact(code, data, reply, flags);
		}
		return true;
	}
}
