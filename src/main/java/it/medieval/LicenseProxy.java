/*
 * Client-side ILicense that sends registerCallback as transaction 1 on the remote binder, in the
 * layout ILicenseStub.onTransact reads: the interface token, then the callback's binder or null.
 */
package it.medieval;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class LicenseProxy implements ILicense {
	private IBinder remote;
	
	LicenseProxy(IBinder remote) {
		this.remote = remote;
	}
	
	@Override
	public final void registerCallback(ILicenseCallback cbk) throws RemoteException {
		Parcel inParcel = Parcel.obtain();
		Parcel reBinder = Parcel.obtain();
		
		try {
			inParcel.writeInterfaceToken("it.medieval.ILicense");
			inParcel.writeStrongBinder(cbk != null ? cbk.asBinder() : null);
			remote.transact(1, inParcel, reBinder, 0);
			// Rethrows here any exception the remote side wrote into the reply; both parcels are
			// recycled either way.
			reBinder.readException();
			
		} finally {
			reBinder.recycle();
			inParcel.recycle();
		}
	}
	
	@Override
	public final IBinder asBinder() {
		return remote;
	}
}
