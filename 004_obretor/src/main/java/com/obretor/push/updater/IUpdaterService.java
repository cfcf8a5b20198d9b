/*
 * Declares a binder interface for starting an update for a package name, checking whether an
 * update is running, and stopping it. UpdaterServiceProxy and UpdaterServiceStub implement its two
 * sides.
 */
package com.obretor.push.updater;

import android.os.IInterface;
import android.os.RemoteException;

public interface IUpdaterService extends IInterface {
	
	public void startUpdate(String packageName) throws RemoteException;
	
	public boolean isUpdateRunning() throws RemoteException;
	
	public void stopUpdate() throws RemoteException;
}
