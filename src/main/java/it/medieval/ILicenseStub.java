/*
 * Binder-side stub for the ILicense interface. asInterface turns an IBinder into an ILicense: the
 * object itself when the binder is local to this process, otherwise a LicenseProxy that marshals
 * calls. onTransact decodes incoming calls. Transaction 1 reads a callback binder, wraps it the
 * same way as a local ILicenseCallback or a LicenseCallbackProxy, and hands it to the subclass's
 * registerCallback.
 */
package it.medieval;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ILicenseStub extends Binder implements ILicense {
	
	public static ILicense asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iface = obj.queryLocalInterface("it.medieval.ILicense");
		if (iface != null && iface instanceof ILicense) {
			return (ILicense)iface;
		}
		return new LicenseProxy(obj);
	}
	
	// ctor
	public ILicenseStub() {
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString("it.medieval.ILicense");
				return true;
			}
			
			// registerCallback
			case 1: {
				// The descriptor must match the token that LicenseProxy writes first, and a
				// mismatch throws instead of reading the binder.
				data.enforceInterface("it.medieval.ILicense");
				IBinder binder = data.readStrongBinder();
				ILicenseCallback inCbk;
				if (binder == null) {
					inCbk = null;
				} else {
					IInterface iface = binder.queryLocalInterface("it.medieval.ILicenseCallback");
					inCbk = iface != null && iface instanceof ILicenseCallback
							? (ILicenseCallback)iface
							: new LicenseCallbackProxy(binder);
				}
				registerCallback(inCbk);
				reply.writeNoException();
				return true;
			}
		}
		// Unknown codes fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
