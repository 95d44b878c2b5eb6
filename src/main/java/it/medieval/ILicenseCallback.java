/*
 * Notifications the service sends back to a registered client; LicenseCallbackProxy sends them
 * across processes and ServiceCallbackBase receives them.
 */
package it.medieval;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback the licence service answers through: "it.medieval.ILicenseCallback",
 * transaction 1 is onStart, 2 is onReady.
 */
public interface ILicenseCallback extends IInterface {
	
	public void onStart() throws RemoteException;
	
	public void onReady() throws RemoteException;
}
