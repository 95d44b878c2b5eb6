package it.medieval.dualfm_xt;

import android.os.Message;

import it.medieval.library.extract.ConflictChoice;

//  Collision reporter on main thread
final class ResultHandler extends MainHandler {

    //  CONSTRUCTOR
    ResultHandler(final AMain main) {
        super(main);
    }

    /*                              postResult                               */
    //  Helper method, posts the collision to the UI thread
    public final void postResult(final ConflictChoice t) {
        // 0x444 is the only id handled. obj must be a ConflictChoice, or the cast in handleMessage
        // throws.
        this.postMessage(0x444,t);
    }

    /*                              handleMessage                            */
    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
        case 0x444:
            CollisionDialog.show(this.main,(ConflictChoice) msg.obj);
            break;
        }
    }

}
