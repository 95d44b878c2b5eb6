/*
 * Receives ILicenseCallback transactions on this Binder and calls the abstract onStart or onReady,
 * which a subclass supplies. It checks the interface token before each call and writes an empty
 * reply afterwards. The token string must match the one LicenseCallbackProxy writes.
 */
package it.medieval;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Local side of ILicenseCallback: dispatches transaction 1 to onStart and 2 to onReady.
 */
public abstract class ServiceCallbackBase extends Binder implements ILicenseCallback {
	
	// ctor
	public ServiceCallbackBase() {
		// Registers this object under the token, so a caller in the same process gets the object
		// itself instead of a proxy.
		attachInterface(this, "it.medieval.ILicenseCallback");
	}
	
	@Override
	public IBinder asBinder() {
		return this;
	}
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
			// Answers the standard descriptor query with the token.
			case INTERFACE_TRANSACTION: {
				reply.writeString("it.medieval.ILicenseCallback");
				return true;
			}
			
			// onStart
			case 1: {
				data.enforceInterface("it.medieval.ILicenseCallback");
				onStart();
				reply.writeNoException();
				return true;
			}
			
			// onReady
			case 2: {
				data.enforceInterface("it.medieval.ILicenseCallback");
				onReady();
				reply.writeNoException();
				return true;
			}
		}
		// Unknown codes go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
