/*
 * Shows a modal choice when an incoming entry collides with an existing one, and writes the user's
 * answer back into the shared ConflictChoice. show builds the view, which fills a source panel
 * from collision.item and a destination panel from collision.conflicting. The same instance then
 * listens to the three dialog buttons and to each value field. Once the dialog is shown,
 * updateButtons enables the overwrite or merge button only for compatible entries. Button presses
 * map to RENAME, OVERWRITE or SKIP with the remember flag, and tapping a field opens a second
 * dialog that can copy its text.
 */
package it.medieval.dualfm_xt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import it.medieval.dualfm_xt.util.FileUtils;
import it.medieval.library.extract.ConflictAction;
import it.medieval.library.extract.ConflictChoice;
import it.medieval.library.search.SearchFileSystem;
import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.Folder;
import it.medieval.library.vfs.archive.ArchiveFileSystem;

import java.text.DateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
public final class CollisionDialog implements DialogInterface.OnClickListener, View.OnClickListener
{	
	private final ConflictChoice collision;
	private final View dialogView;
	/**
	 * Read only when a button is pressed, so the box state at that moment is what gets passed as
	 * the remember flag.
	 */
	private final CheckBox rememberBox;
	
	private CollisionDialog(final Context ctx, final ConflictChoice col)
	{
		dialogView = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.collision_dialog, null);
		collision = col;
		
		final FileEntry incoming = collision.item;
		final FileEntry conflicting = collision.conflicting;
		
		rememberBox = (CheckBox)dialogView.findViewById(R.id.dialog_collision_id_remember);
		
		final TextView sh = (TextView)dialogView.findViewById(R.id.dialog_collision_id_src_head);
		final TextView sn = (TextView)dialogView.findViewById(R.id.dialog_collision_id_src_name);
		final TextView sp = (TextView)dialogView.findViewById(R.id.dialog_collision_id_src_path);
		final TextView sd = (TextView)dialogView.findViewById(R.id.dialog_collision_id_src_date);
		final TextView ss = (TextView)dialogView.findViewById(R.id.dialog_collision_id_src_size);
		
		final TextView dh = (TextView)dialogView.findViewById(R.id.dialog_collision_id_dst_head);
		final TextView dn = (TextView)dialogView.findViewById(R.id.dialog_collision_id_dst_name);
		final TextView dp = (TextView)dialogView.findViewById(R.id.dialog_collision_id_dst_path);
		final TextView dd = (TextView)dialogView.findViewById(R.id.dialog_collision_id_dst_date);
		final TextView ds = (TextView)dialogView.findViewById(R.id.dialog_collision_id_dst_size);
		
		// Only the value fields, not the headings, open the detail dialog of onClick(View), which
		// takes its title from each field's tag.
		sn.setOnClickListener(this);
		sp.setOnClickListener(this);
		sd.setOnClickListener(this);
		ss.setOnClickListener(this);
		dn.setOnClickListener(this);
		dp.setOnClickListener(this);
		dd.setOnClickListener(this);
		ds.setOnClickListener(this);
		
		// A null entry leaves its panel as the layout defines it.
		if(incoming != null)
		{
			// isValid picks the label, true giving the file label and false the path label, which
			// then fills the heading's format string.
			final String type = AppResources.getString((incoming.isValid() ? (R.string.file_info_type_file) : (R.string.file_info_type_path)));
			sh.setText(String.format(AppResources.getString(R.string.dialog_coll_srchead), type));
			sn.setText(incoming.getName());
			sp.setText(describeEntry(incoming));
			sd.setText(formatDate(incoming));
			ss.setText(formatSize(incoming));
		}
		
		if(conflicting != null)
		{
			final String type = AppResources.getString((conflicting.isValid() ? (R.string.file_info_type_file) : (R.string.file_info_type_path)));
			dh.setText(String.format(AppResources.getString(R.string.dialog_coll_dsthead), type));
			dn.setText(conflicting.getName());
			dp.setText(describeEntry(conflicting));
			dd.setText(formatDate(conflicting));
			ds.setText(formatSize(conflicting));
		}
	}
	
	/**
	 * Builds the location shown for an entry: the plain path, prefixed by the formatted search
	 * label (with argument 1) when the entry lives in a search result, or by the archive's file
	 * name in angle brackets when it lives inside an archive.
	 */
	private static final String describeEntry(final FileEntry e)
	{
		final Folder folder = e.getFolder();
		String path = e.getPath().toString();
		
		if(folder instanceof SearchFileSystem)
		{
			path = (String.format(AppResources.getString(R.string.path_search), 1) + path);
		}
		else
		if(folder instanceof ArchiveFileSystem)
		{
			String name = ((ArchiveFileSystem)folder).getArchiveName();
			
			if(name == null)
			{
				name = "";
			}
			else
			{
				// Keeps only the last segment, e.g. "/sdcard/a.zip" becomes "a.zip", so the result
				// reads "<a.zip>" followed by the inner path; a null name gives "<>".
				final int i = name.lastIndexOf('/');
				if(i != -1)
				{
					name = name.substring(i + 1);
				}
			}
			
			path = "<" + name + ">" + path;
		}
		
		return path;
	}
	
	/**
	 * Enables or disables button2, the negative button of an AlertDialog, which carries overwrite
	 * or merge; any failure is swallowed and leaves the button unchanged.
	 */
	private synchronized final void updateButtons(final Dialog dialog)
	{
		try
		{
			if(dialog != null)
			{
				final Button button = ((Button)dialog.findViewById(android.R.id.button2));
				
				if(button != null)
				{
					final FileEntry incoming = collision.item;
					final FileEntry conflicting = collision.conflicting;
					// Both entries must exist and agree on isValid and isDirectory; e.g. a file
					// colliding with a directory leaves only rename and skip enabled.
					final boolean ok = ((incoming != null) && (conflicting != null) && (incoming.isValid() == conflicting.isValid()) && (incoming.isDirectory() == conflicting.isDirectory()));
					button.setEnabled(ok);
				}
			}
		}
		catch(final Throwable e)
		{
			// Ignored
		}
	}
	
	public static final void show(final Context ctx, final ConflictChoice col)
	{
		final CollisionDialog cd = new CollisionDialog(ctx, col);
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		final FileEntry conflicting = cd.collision.conflicting;
		
		// A directory target labels the negative button merge, otherwise overwrite; either way it
		// maps to OVERWRITE in onClick.
		builder.setNegativeButton((((conflicting != null) && conflicting.isDirectory()) ? (R.string.dialog_coll_btn_merge) : (R.string.dialog_coll_btn_overwrite)), cd);
		builder.setPositiveButton(R.string.dialog_coll_btn_rename, cd);
		builder.setNeutralButton(R.string.dialog_coll_btn_skip, cd);
		builder.setTitle(R.string.dialog_coll_title);
		builder.setIcon(R.drawable.mbox_warn);
		// Not cancelable, so back cannot dismiss it and the user must pick a button.
		builder.setCancelable(false);
		
		builder.setView(cd.dialogView);
		final Dialog dialog = builder.create();
		dialog.show();
		
		// Called after show because AlertDialog creates its buttons only when the dialog is shown;
		// before that findViewById would find none.
		cd.updateButtons(dialog);
		
		WakeLockManager.init(ctx);
		WakeLockManager.acquireScreenLock();
	}
	
	/**
	 * An exception leaves d at 0, and any non-positive time is shown as unknown; otherwise date
	 * and time use the locale's medium style.
	 */
	private static final String formatDate(final FileEntry e)
	{
		long d = 0;
		
		try
		{
			d = e.getLastModified();
		}
		catch(final Throwable t)
		{
			// Ignored
		}
		
		return (d > 0) ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(d)) : AppResources.getString(R.string.common_unknown);
	}
	
	/**
	 * Shows the byte count, with a formatted size first once it reaches 1024; e.g. 500 gives only
	 * formatCount(500), while 2048 gives formatSize(2048) followed by formatCount(2048) in
	 * parentheses.
	 */
	private static final String formatSize(final FileEntry e)
	{
			long s = -1;
			
			try
			{
				s = e.getSize();
			}
			catch(final Throwable t)
			{
				// Ignored
			}
			
			// A directory reporting 0 is treated like a failed read, so it shows unknown instead
			// of zero bytes.
			if((s == 0) && e.isDirectory())
			{
				s = -1;
			}
			
			return ((s >= 0) ? ((s >= 1024) ? (FileUtils.formatSize(s) + " (" + FileUtils.formatCount(s) + ")") : FileUtils.formatCount(s)) : AppResources.getString(R.string.common_unknown));
	}
	
	/**
	 * Each button stores its action with the current remember flag; other button codes are
	 * ignored.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		switch(which)
		{
			case DialogInterface.BUTTON_POSITIVE:
				collision.setChoice(ConflictAction.RENAME, rememberBox.isChecked());
				break;
			
			case DialogInterface.BUTTON_NEGATIVE:
				collision.setChoice(ConflictAction.OVERWRITE, rememberBox.isChecked());
				break;
			
			case DialogInterface.BUTTON_NEUTRAL:
				collision.setChoice(ConflictAction.SKIP, rememberBox.isChecked());
				break;
		}
	}
	
	/**
	 * Shows the tapped field's full text in an info dialog titled with the view's tag, whose
	 * positive button copies the text to the clipboard; failures are swallowed.
	 */
	@Override
	public final void onClick(final View view)
	{
		if(view instanceof TextView)
		{
			final TextView textView = (TextView)view;
			
			try
			{
				final AlertDialog.Builder builder = new AlertDialog.Builder(textView.getContext());
				builder.setNegativeButton(R.string.common_cancel, null);
				builder.setPositiveButton(R.string.common_clipboard, (new CopyClickListener(this, textView)));
				builder.setTitle((String)view.getTag());
				builder.setMessage(textView.getText());
				builder.setIcon(R.drawable.mbox_info);
				builder.show();
			}
			catch(final Throwable t)
			{
				// Ignored
			}
		}
	}
}
