/*
 * Progress dialog for a delete run. The base class supplies the builder and the cancel handling,
 * while updateProgress shows the snapshot's current folder and file.
 */
package it.medieval.dualfm_xt;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import it.medieval.library.extract.Snapshot;

public final class DeleteDialog extends BaseProgressDialog {
    private final TextView path;
	private final TextView file;
	
    public DeleteDialog(final Context context, final DialogInterface.OnClickListener cancel) {
        super(context, cancel);
        
        final View view = this.inflateView(R.layout.delete_dialog);
        
        this.builder.setTitle(R.string.worker_delete_status);
        this.builder.setIcon(R.drawable.menu_cancel);
        
        this.path = (TextView)view.findViewById(R.id.dialog_delete_id_path);
        this.file = (TextView)view.findViewById(R.id.dialog_delete_id_file);
    }
    
    @Override
    public final void updateProgress(final Snapshot snapshot) {
        // Ignores snapshots that arrive after dismissal. A null path shows empty text, and a null
        // or empty node shows the initial transfer text.
        if (!this.isDismissed()) {
        	this.path.setText((snapshot.path != null ? snapshot.path.toString() : ""));
            
            if (snapshot.node != null && !snapshot.node.equals(""))
            	this.file.setText(snapshot.node.toString());
            else
            	this.file.setText(R.string.transfer_init);
        }
    }
}
