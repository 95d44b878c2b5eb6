/*
 * Shows the progress of a test run in a dialog with two bars: one for the data of the current
 * entry and one for entries done out of the total. Each snapshot packs two counters into each of
 * its progress and total longs, and updateProgress splits them with shifts and masks before
 * setting bars and labels.
 */
package it.medieval.dualfm_xt;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.medieval.dualfm_xt.util.FileUtils;
import it.medieval.library.extract.Snapshot;

public final class TestDialog extends BaseProgressDialog
{
  private final TextView    errorLabel;
  private final TextView    fileLabel;
  private final TextView    dataLabel;
  private final ProgressBar dataBar;
  private final TextView    totalLabel;
  private final ProgressBar totalBar;
  
  /**
   * Inflates the test layout into the inherited builder and caches its six widgets, so
   * updateProgress does not look them up on each snapshot.
   */
  public TestDialog(Context context, DialogInterface.OnClickListener cancel)
    {
      super(context, cancel);
      View inflated = inflateView(R.layout.test_dialog);
      builder.setTitle(R.string.worker_test_status);
      builder.setIcon(R.drawable.icon_test);
      errorLabel = (TextView)inflated.findViewById(R.id.dialog_test_id_lbl_error);
      fileLabel  = (TextView)inflated.findViewById(R.id.dialog_test_id_lbl_file);
      dataLabel  = (TextView)inflated.findViewById(R.id.dialog_test_id_lbl_data);
      dataBar    = (ProgressBar)inflated.findViewById(R.id.dialog_test_id_bar_data);
      totalLabel = (TextView)inflated.findViewById(R.id.dialog_test_id_lbl_total);
      totalBar   = (ProgressBar)inflated.findViewById(R.id.dialog_test_id_bar_total);
    }
  @Override
  public final void updateProgress(Snapshot snap)
    {
      // Snapshots that arrive once isDismissed() reports true are dropped, so the widgets of a
      // closed dialog are not touched.
      if (!isDismissed())
        {
          // Upper bits hold the data counters, the lower 20 bits the file counters.
          long bytesRead = snap.progress >>> 20;
          // For example, progress = (3 << 20) | 5 gives bytesRead = 3 and entryIndex = 5. The file
          // counters therefore fit in 0..1048575.
          long entryIndex = snap.progress & 0xFFFFF;
          // total uses the same packing: for example, total = (10 << 20) | 8 gives entrySize 10
          // and entryCount 8.
          long entrySize = snap.total >>> 20;
          long entryCount = snap.total & 0xFFFFF;
          dataBar.setMax((int)entrySize);
          // Progress is clamped to the bar's max, so a bytesRead of 12 against an entrySize of 10
          // sets 10 and the bar shows full.
          dataBar.setProgress((int)(bytesRead <= entrySize ? bytesRead : entrySize));
          // The file bar and its labels change only while the data counter bytesRead is 0.
          if (bytesRead == 0)
            {
              totalBar.setMax((int)entryCount);
              totalBar.setProgress((int)(entryIndex <= entryCount ? entryIndex : entryCount));
            }
          if (bytesRead == 0)
            {
              errorLabel.setText(snap.name);
              fileLabel.setText(snap.node.toString());
              totalLabel.setText(new StringBuilder(Long.toString(entryIndex)).append(" / ").append(Long.toString(entryCount)).toString());
            }
          // Unlike the file widgets, the data label changes on every snapshot, with both sizes
          // formatted by FileUtils.formatSize.
          dataLabel.setText(new StringBuilder(FileUtils.formatSize(bytesRead)).append(" / ").append(FileUtils.formatSize(entrySize)).toString());
        }
    }
}
