/*
 * Client side of IUpdaterService. Each method packs the interface descriptor and any arguments
 * into a Parcel, sends it through the remote binder with transaction code 1, 2 or 3, and unpacks
 * the reply. The codes and the order of values must match UpdaterServiceStub.onTransact.
 */
package com.obretor.push.updater;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class UpdaterServiceProxy implements IUpdaterService {
	private IBinder remote;
	
	UpdaterServiceProxy(IBinder binder) {
		this.remote = binder;
	}
	
	@Override
	public final IBinder asBinder() {
		return this.remote;
	}
	
	@Override
	public final void startUpdate(String packageName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.obretor.push.updater.IUpdaterService");
			data.writeString(packageName);
			// Flags of 0 make the call synchronous, and readException rethrows any exception the
			// remote side reported before the reply is used.
			this.remote.transact(1, data, reply, 0);
			reply.readException();
		} finally {
			// Both parcels come from the pool through obtain, so they are recycled in finally even
			// when the call throws.
			reply.recycle();
			data.recycle();
		}
	}
	
	@Override
	public final boolean isUpdateRunning() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.obretor.push.updater.IUpdaterService");
			this.remote.transact(2, data, reply, 0);
			reply.readException();
			// The stub writes 1 for true and 0 for false, so any non-zero int is read as running.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
	
	@Override
	public final void stopUpdate() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.obretor.push.updater.IUpdaterService");
			this.remote.transact(3, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
