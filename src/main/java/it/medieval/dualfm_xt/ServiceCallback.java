/*
 * Registered with the license service by ServiceConnector. When the service reports it is ready,
 * the pending ad event listener, if any, is told to proceed; onStart does nothing.
 */
package it.medieval.dualfm_xt;

import it.medieval.ServiceCallbackBase;

final class ServiceCallback extends ServiceCallbackBase {
    final AMain main;

    //  CONSTRUCTOR
    ServiceCallback(final AMain main) {
        super();
        this.main = main;
    }

    /*                              onStart                                  */
    @Override
    public final void onStart() {
        //  Not used
    }

    /*                              onReady                                  */
    @Override
    public final void onReady() {
        if (this.main.adEventListener!= null) {
            this.main.adEventListener.proceed();
        }
    }

}
