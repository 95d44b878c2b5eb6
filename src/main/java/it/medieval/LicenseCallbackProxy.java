/*
 * Sends ILicenseCallback calls over a remote IBinder: each method writes the interface token,
 * transacts its code synchronously, and checks the reply for an exception.
 */
package it.medieval;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class LicenseCallbackProxy implements ILicenseCallback {
	private IBinder remote;
	
	LicenseCallbackProxy(IBinder remote) {
		this.remote = remote;
	}
	
	@Override
	public final void onStart() throws RemoteException {
		call(1);
	}
	
	@Override
	public final void onReady() throws RemoteException {
		call(2);
	}
	
	private void call(int code) throws RemoteException {
		Parcel inParcel = Parcel.obtain();
		Parcel reBinder = Parcel.obtain();
		
		try {
			inParcel.writeInterfaceToken("it.medieval.ILicenseCallback");
			remote.transact(code, inParcel, reBinder, 0);
			// Rethrows any exception the remote side wrote into the reply.
			reBinder.readException();
			
		} finally {
			// Both parcels come from a pool and go back to it even when the transaction throws.
			reBinder.recycle();
			inParcel.recycle();
		}
	}
	
	@Override
	public final IBinder asBinder() {
		return remote;
	}
}
