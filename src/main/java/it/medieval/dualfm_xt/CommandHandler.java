package it.medieval.dualfm_xt;

import android.os.Message;

//  Command handler on main thread
final class CommandHandler extends MainHandler {

    //  CONSTRUCTOR
    CommandHandler(final AMain main) {
        super(main);
    }

    /*                              postCommand                              */
    //  Helper method, posts one command on UI thread
    public final void postCommand(final int id,
                                  final StreamHandle cmd) {
        this.postMessage(id,cmd);
    }

    /*                              handleMessage                            */
    @Override
    public final void handleMessage(final Message msg) {
        // msg.what is used as the request code. obj must be a StreamHandle.
        final StreamHandle command = (StreamHandle) msg.obj;
        // If the task does not start, the handle is reset.
        if (!this.main.startTask(msg.what,FileAction.STREAMING,command,null))
            command.reset();
    }

}
