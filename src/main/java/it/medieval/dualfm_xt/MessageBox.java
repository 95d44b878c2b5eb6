package it.medieval.dualfm_xt;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import it.medieval.dualfm_xt.util.LazyItemCache;

public final class MessageBox
{
	/**
	 * Icons are fetched through one static cache keyed by resource id and shared by all boxes.
	 */
	private static final LazyItemCache ICONS = new LazyItemCache();
	
	private final Context context;
	private final View view;
    private final TextView title;
    private final TextView message;
    private final ImageView icon;
    
    /**
     * Ctor.
     * 
     * @param context			The parent context
     */
	private MessageBox(Context context)
	{
		LayoutInflater inflater;

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Builds the title, message and icon views from the mbox layout shared by every box.
		view = inflater.inflate(R.layout.mbox, null);
		this.context = context;
		
		title = (TextView)view.findViewById(R.id.mbox_id_title);
		message = (TextView)view.findViewById(R.id.mbox_id_message);
        icon = (ImageView)view.findViewById(R.id.mbox_id_icon);
	}
	
    /**
     * Ctor.
     * 
     * @param context			The parent context
     * @param titleId			The title resource id
     * @param msgId				The message resource id
     * @param iconId			The icon resource id
     */
	private MessageBox(Context context, final int titleId, final int msgId, final int iconId)
	{
		this(context);

		title.setText(titleId);
		message.setText(msgId);
		// An icon id of -1 keeps the icon defined in the layout.
		if (iconId != -1)
		{
			icon.setImageDrawable((Drawable)ICONS.get(iconId));
		}
    }

	
    
	/**
	 * ShowToast.
	 * 
	 * @param context		The parent context
	 * @param titleId		The title
	 * @param msgId			The message
	 * @param iconId		The icon
	 */
	public static final void showToast(final Context context, final int titleId, final int msgId, final int iconId)
	{
		MessageBox mMessages;
		Toast mToast;
		
		try
		{
        	mMessages = new MessageBox(context, titleId, msgId, iconId);	        
			mToast = new Toast(mMessages.context);
			// Keeps the default gravity and vertical offset, moving the toast 6 pixels left.
			mToast.setGravity(mToast.getGravity(), mToast.getXOffset() - 6, mToast.getYOffset());
			mToast.setDuration(Toast.LENGTH_LONG);
			mToast.setView(mMessages.view);
			mToast.show();
		}
		catch (Throwable mIgnore)
		{
		}
	}
	
	/**
	 * ShowDialog.
	 * 
	 * @param context		The context
	 * @param title			The message box title
	 * @param message		The message
	 * @param iconId		The resource id of the message icon
	 */
	public static final void showDialog(final Context context, CharSequence title, CharSequence message, final int iconId)
	{
		AlertDialog.Builder mDialog;
		
		try
		{
			mDialog = new AlertDialog.Builder(context);

			// A null listener means the OK button only dismisses the dialog.
			mDialog.setPositiveButton(R.string.common_ok, null);
			// The icon id is looked up as given; there is no -1 check here.
			mDialog.setIcon((Drawable)ICONS.get(iconId));
			mDialog.setMessage(message);
			mDialog.setTitle(title);
			mDialog.show();
		}
		catch (Throwable mIgnore)
		{
		}
	}
	
	/**
	 * ShowDialogRes.
	 * 
	 * @param context			The context
	 * @param titleId			The title resource id
	 * @param msgId				The message resource id
	 * @param iconId			The icon resource id
	 */
	public static final void showDialogRes(final Context context, final int titleId, final int msgId, final int iconId)
	{
		AlertDialog.Builder mDialog;
		
		try
		{
			mDialog = new AlertDialog.Builder(context);

			mDialog.setPositiveButton(R.string.common_ok, null);
			mDialog.setIcon((Drawable)ICONS.get(iconId));
			mDialog.setMessage(msgId);
			mDialog.setTitle(titleId);
			mDialog.show();
		}
		catch (Throwable mIgnore)
		{
		}
	}
}
