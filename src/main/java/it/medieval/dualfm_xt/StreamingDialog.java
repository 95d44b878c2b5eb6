/*
 * Progress dialog for streaming: the constructor inflates the streaming layout and sets the title
 * and icon, while updateProgress ignores every snapshot, so this class never updates the view
 * after inflation.
 */
package it.medieval.dualfm_xt;

import android.content.Context;
import android.content.DialogInterface;

import it.medieval.library.extract.Snapshot;

public final class StreamingDialog extends BaseProgressDialog
{
  public StreamingDialog(Context context, DialogInterface.OnClickListener cancel)
    {
      super(context, cancel);
      inflateView(R.layout.streaming_dialog);
      builder.setTitle(R.string.worker_streaming_status);
      builder.setIcon(R.drawable.icon_streaming);
    }
  @Override
  public final void updateProgress(Snapshot snap)
    {
    }
}
