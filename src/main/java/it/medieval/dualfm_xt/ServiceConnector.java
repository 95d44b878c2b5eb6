/*
 * Connects to the license service: on connection it wraps the binder as an ILicense and registers
 * a ServiceCallback, whose onReady later lets the ad event listener proceed. Disconnection is
 * ignored.
 */
package it.medieval.dualfm_xt;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import it.medieval.ILicense;
import it.medieval.ILicenseStub;

final class ServiceConnector implements ServiceConnection {
    final AMain main;

    //  CONSTRUCTOR
    ServiceConnector(final AMain main) {
        this.main = main;
    }

    /*                              onServiceConnected                       */
    @Override
    public final void onServiceConnected(final ComponentName name,
                                         final IBinder binder) {
        // Ok, gets service and sets callback
        try {
            final ILicense service =
                                   ILicenseStub.asInterface(binder);
                 service.registerCallback(new ServiceCallback(this.main));
        } catch (final Throwable tr) {
            // Service communication error
            new StringBuilder("onServiceConnected error: ").append(tr.toString());
            // If wrapping or registering throws, the listener is released here instead of waiting
            // for an onReady call.
            if (this.main.adEventListener != null)
                this.main.adEventListener.proceed();
        }
    }

    /*                              onServiceDisconnected                    */
    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Nothing to do
    }

}
