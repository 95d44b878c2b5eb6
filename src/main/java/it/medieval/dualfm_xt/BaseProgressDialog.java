/*
 * Base for progress dialogs that can mirror themselves as a status-bar notification. Subclasses
 * configure the shared builder, with inflateView adding the content view, and may override
 * getNotificationId and getNotification. show posts that notification once and creates the dialog
 * lazily; publishProgress refreshes the notification through onProgress while it is posted;
 * dismiss or the cancel button removes both. The instance lock guards the dialog, and the
 * notificationShown monitor guards notification state.
 */
package it.medieval.dualfm_xt;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import it.medieval.library.extract.Snapshot;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseProgressDialog implements DialogInterface.OnClickListener
{
   private final Context context;
   
   private final DialogInterface.OnClickListener listener;
   protected final AlertDialog.Builder builder;
   private AlertDialog dialog;
   
   private final NotificationManager notificationManager;
   private final AtomicBoolean notificationShown;
   
   public BaseProgressDialog(Context source, DialogInterface.OnClickListener listener)
   {
      this.context = source;
      this.listener = listener;
      this.builder = new AlertDialog.Builder(source);
      
      // With cancelling off, the dialog closes only through the cancel button or dismiss, and both
      // paths also cancel the notification.
      builder.setCancelable(false);
      builder.setNegativeButton(R.string.common_cancel, this);
      
      this.notificationManager = (NotificationManager)source.getSystemService(Context.NOTIFICATION_SERVICE); 
      this.notificationShown = new AtomicBoolean();
   }

   private final synchronized void clearDialog()
   {
      dialog = null;
   }
   
   /**
    * Cancels only when a notification is configured and marked as posted. The flag is cleared only
    * after cancel succeeds.
    */
   private final void cancelNotification()
   {
      synchronized (notificationShown)
      {
         final int id = getNotificationId();
         final Notification notification = getNotification();
         
         if ((id != -1) && (notification != null) && (notificationShown.get() == true))
         {
            try
            {
               notificationManager.cancel(id);
               notificationShown.set(false);
            }
         
            catch (Throwable e)
            {
            }
         }
      }
   }
   
   /**
    * Call this before the first show: the dialog is created from the builder only once, and later
    * builder changes do not reach it.
    */
   protected final View inflateView(int layoutId)
   {
      final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      final View view = inflater.inflate(layoutId, null);

      builder.setView(view);

      return view;
   }

   public abstract void updateProgress(Snapshot data);

   /**
    * Returning -1 here, or null from getNotification, makes show skip posting, so publishProgress
    * then does nothing.
    */
   protected int getNotificationId()
   {
      return -1;
   }

   protected void onProgress(Snapshot data)
   {
   }
   
   protected Notification getNotification()
   {
      return null;
   }

   /**
    * Also true before the first show, so subclasses that check it ignore updates that arrive
    * early.
    */
   protected final synchronized boolean isDismissed()
   {
      return (dialog == null);
   }
   
   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      clearDialog();
      cancelNotification();

      if (listener != null)
         listener.onClick(dialog, which);
   }

   public final synchronized void show()
   {
      synchronized (notificationShown)
      {
         final int id = getNotificationId();
         final Notification notification = getNotification();
         
         if ((id != -1) && (notification != null) && (notificationShown.get() == false))
         {
            try
            {
               notificationManager.notify(id, notification);
               notificationShown.set(true);
            }
         
            catch (Throwable e)
            {
            }
         }
      }

      try
      {
         if (dialog == null)
            dialog = builder.create();

         dialog.show();
      }

      catch (Throwable e)
      {
      }
   }

   public final synchronized void dismiss()
   {
      try
      {
         dialog.dismiss();
      }

      catch (Throwable e)
      {
      }

      finally
      {
         clearDialog();
         cancelNotification();
      }
   }

   /**
    * Reposts under the same id, so the posted notification is replaced after onProgress has
    * updated it.
    */
   public final void publishProgress(Snapshot data)
   {
      synchronized (notificationShown)
      {
         if (notificationShown.get() == true)
         {
            onProgress(data);
            notificationManager.notify(getNotificationId(), getNotification());
         }
      }
   }
}
