// Stand-in for the licence app's service (another app, which can't be had here). It answers a
// registered callback with onStart then onReady, and grants no licence: the interface has no
// way to grant one, so the app keeps its unlicensed behaviour.
package com.example.license;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import it.medieval.ILicenseCallback;
import it.medieval.ILicenseStub;

public class LicenseService extends Service {

	private final ILicenseStub binder = new ILicenseStub() {
		@Override
		public void registerCallback(ILicenseCallback cbk) throws RemoteException {
			if (cbk != null) {
				cbk.onStart();
				cbk.onReady();
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
