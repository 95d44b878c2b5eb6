/*
 * Lets a client hand the remote service an ILicenseCallback, through which the service then
 * reports onStart and onReady.
 */
package it.medieval;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Remote interface of the licence service: "it.medieval.ILicense", transaction 1.
 */
public interface ILicense extends IInterface {
	
	public void registerCallback(ILicenseCallback cbk) throws RemoteException;
}
