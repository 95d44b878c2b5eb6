package it.medieval.dualfm_xt;

import android.os.Handler;
import android.os.Message;

//  Simple class to handle messages on UI thread
class MainHandler extends Handler {
    final AMain main;

    //  CONSTRUCTOR
    MainHandler(final AMain main) {
        // The no-argument Handler binds to the looper of the constructing thread, so build it on
        // the UI thread.
        super();
        this.main = main;
    }

    /*                              postMessage                              */
    //  Helper method, posts a message with the given id and object
    protected final void postMessage(final int     id,
                                     final Object  obj) {
        // Message.obtain(this) takes a pooled message already targeted at this handler.
        final Message msg = Message.obtain(this);
        msg.what          = id;
        msg.obj           = obj;
        this.sendMessage(msg);
    }

    /*                              postShow                                 */
    //  Helper method, posts a show message on UI thread
    protected final void postShow() {
        this.postMessage(12259593,null);
    }
}
