/*
 * Shows transfer progress both in a dialog and in an ongoing status bar notification whose content
 * is a RemoteViews. The constructor builds the notification once, with an intent that launches
 * AMain. updateProgress drives the dialog widgets and onProgress drives the remote views, and both
 * scale long byte counts into int bar ranges with the same shift. getNotification returns that
 * single notification, and getNotificationId returns this object's hashCode.
 */
package it.medieval.dualfm_xt;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import it.medieval.dualfm_xt.util.FileUtils;
import it.medieval.library.extract.Snapshot;

public final class TransferDialog extends BaseProgressDialog
{
  private final TextView     pathLabel;
  private final TextView     fileLabel;
  private final TextView     dataLabel;
  private final ProgressBar  progressBar;
  private final Notification notification;
  private final RemoteViews  remoteViews;
  
  public TransferDialog(Context context, DialogInterface.OnClickListener cancel)
    {
      super(context, cancel);
      View   inflated = inflateView(R.layout.transfer_dialog);
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_LAUNCHER);
      intent.setComponent(new ComponentName(context, AMain.class));
      // NEW_TASK together with RESET_TASK_IF_NEEDED and the launcher category make the tap behave
      // like starting AMain from the launcher.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      
      builder.setTitle(R.string.worker_transfer_status);
      builder.setIcon(R.drawable.icon_transfer);
      pathLabel    = (TextView)inflated.findViewById(R.id.dialog_transfer_id_path);
      fileLabel    = (TextView)inflated.findViewById(R.id.dialog_transfer_id_file);
      dataLabel    = (TextView)inflated.findViewById(R.id.dialog_transfer_id_data);
      progressBar  = (ProgressBar)inflated.findViewById(R.id.dialog_transfer_id_pro);
      remoteViews  = new RemoteViews(context.getPackageName(), getNotificationLayout());
      notification = new Notification(android.R.drawable.stat_sys_download, AppResources.getString(R.string.worker_transfer_status), System.currentTimeMillis());
      // The ongoing and no-clear flags keep the notification in place when the user clears
      // notifications.
      notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
      notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
      // The RemoteViews is also kept in a field, so onProgress changes the same view that this
      // notification displays.
      notification.contentView = remoteViews;
    }
    
  // Picks the notification layout matching the status bar classes present on the device.
  private static final int getNotificationLayout()
    {
      try
        {
          // Class.forName either returns the class or throws, so a class that fails to load falls
          // through the catch to the next probe. The first class found decides the layout.
          if (Class.forName("com.android.server.status.AnimatedImageView") != null)
            {
              return R.layout.nop_transfer_lvl0;
            }
        }
      catch (Throwable throwable)
        {
        }
      try
        {
          if (Class.forName("com.android.systemui.statusbar.AnimatedImageView") != null)
            {
              return R.layout.nop_transfer_lvl9;
            }
        }
      catch (Throwable throwable)
        {
        }
      // Used when neither class can be loaded.
      return R.layout.nop_transfer_none;
    }
    
  @Override
  public final void updateProgress(Snapshot snap)
    {
      if (!isDismissed())
        {
          pathLabel.setText(snap.path != null ? snap.path.toString() : "");
          fileLabel.setText(snap.node != null ? snap.node.toString() : "");
          // A total of Long.MIN_VALUE marks the starting phase: the bar spins and the
          // transfer_init text is shown instead of sizes.
          if (snap.total == Long.MIN_VALUE)
            {
              progressBar.setMax(0);
              progressBar.setProgress(0);
              progressBar.setIndeterminate(true);
              dataLabel.setText(R.string.transfer_init);
            }
          else if (snap.total > 0)
            {
              // Totals past the int range are scaled down, progress alike, e.g. 3 GiB by 2.
              final int shift = 64 - Long.numberOfLeadingZeros(snap.total >>> 31);
              progressBar.setIndeterminate(false);
              // Below 2^31 the shift is 0, so a total of 1000 sets max 1000. A total of 3 GiB,
              // 3221225472, sets max 1610612736.
              progressBar.setMax((int)(snap.total >>> shift));
              progressBar.setProgress((int)(snap.progress >>> shift));
              // A snapshot with progress 0 and total 1 shows an empty label instead of two sizes.
              dataLabel.setText(
                snap.progress == 0 && snap.total == 1 ? "" : new StringBuilder(FileUtils.formatSize(snap.progress)).append(" / ").append(FileUtils.formatSize(snap.total)).toString()
              );
            }
          else
            {
              // A total of zero, or a negative one other than Long.MIN_VALUE, means the size is
              // unknown: the bar spins and only the bytes so far are shown.
              progressBar.setMax(0);
              progressBar.setProgress(0);
              progressBar.setIndeterminate(true);
              dataLabel.setText(FileUtils.formatSize(snap.progress));
            }
        }
    }
  @Override
  protected final int getNotificationId()
    {
      return hashCode();
    }
  @Override
  protected final void onProgress(Snapshot snap)
    {
      // Unlike updateProgress, this does not check isDismissed, so the notification keeps updating
      // whatever the dialog's state.
      remoteViews.setTextViewText(R.id.nop_transfer_id_file, snap.node != null ? snap.node.toString() : "");
      if (snap.total > 0)
        {
          // Same scaling as in updateProgress, so the remote bar's max and progress fit in an int.
          final int shift = 64 - Long.numberOfLeadingZeros(snap.total >>> 31);
          remoteViews.setProgressBar(R.id.nop_transfer_id_progress, (int)(snap.total >>> shift), (int)(snap.progress >>> shift), false);
          // The percentage is computed in double and truncated, so progress 1 of total 3 shows
          // 33%.
          remoteViews.setTextViewText(R.id.nop_transfer_id_percent, new StringBuilder(Integer.toString((int)((double)snap.progress / (double)snap.total * 100.0))).append("%").toString());
        }
      else
        {
          // Any total of zero or less, including Long.MIN_VALUE, shows a spinning bar with no
          // percentage.
          remoteViews.setProgressBar(R.id.nop_transfer_id_progress, 0, 0, true);
          remoteViews.setTextViewText(R.id.nop_transfer_id_percent, "");
        }
    }
  @Override
  protected final Notification getNotification()
    {
      return notification;
    }
}
