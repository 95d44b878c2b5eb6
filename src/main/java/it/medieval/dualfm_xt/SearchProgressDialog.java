/*
 * Progress dialog for a search. It shows found and processed counts, the current node, and either
 * the current path or a fixed archive message. It supplies no notification, so the base class
 * never posts one.
 */
package it.medieval.dualfm_xt;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import it.medieval.library.extract.Snapshot;

public final class SearchProgressDialog extends BaseProgressDialog
{
   private final TextView foundView;
   private final TextView processedView;
   private final TextView archiveView;
   private final TextView currentView;
   
   public SearchProgressDialog(Context context, DialogInterface.OnClickListener listener)
   {
      super(context, listener);

      final View view = inflateView(R.layout.searching_dialog);
      
      builder.setTitle(R.string.worker_search_status);
      builder.setIcon(R.drawable.menu_find);
      
      this.foundView = (TextView)view.findViewById(R.id.dialog_searching_id_found);
      this.processedView = (TextView)view.findViewById(R.id.dialog_searching_id_processed);
      this.archiveView = (TextView)view.findViewById(R.id.dialog_searching_id_archive);
      this.currentView = (TextView)view.findViewById(R.id.dialog_searching_id_current);
   }
   
   @Override
   public final void updateProgress(Snapshot data)
   {
      // Ignored before the first show and after dismissal, when the base class holds no dialog.
      if (isDismissed() == false)
      {         
         // Counts of zero or below are shown as 0.
         foundView.setText((data.progress > 0) ? Long.toString(data.progress) : "0");
         processedView.setText((data.total > 0) ? Long.toString(data.total) : "0");
         archiveView.setText(data.node.toString());
         
         // When name is non-null, the fixed worker_archive_status text replaces the path.
         if (data.name == null)
            currentView.setText(data.path.toString());
         else
            currentView.setText(R.string.worker_archive_status);
      }
   }
}
