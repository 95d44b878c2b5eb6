/*
 * Shows a property sheet for the one file entry carried by a digest task. The constructor fills in
 * the fixed facts and seeds pending values with an unknown label, and updateProgress fills in live
 * results later. The constructor reads the task's item and flags, inflates the layout, and reveals
 * only the rows that apply: the real name and path of a search result, archive details, MIME type,
 * checksums and directory contents. updateProgress then receives snapshots. For directories it
 * shows the running size and the counts of directories and files. For files it advances a bar
 * until a named snapshot delivers the digests, which it checks against any stored values. Tapping
 * any value view opens a box that offers to copy its text.
 */
package it.medieval.dualfm_xt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.medieval.dualfm_xt.util.FileUtils;
import it.medieval.library.archive.core.EntryInfo;
import it.medieval.library.compress.format.NoCrcEntry;
import it.medieval.library.archiver.signed.SignedEntryInfo;
import it.medieval.library.extract.DigestTask;
import it.medieval.library.extract.Snapshot;
import it.medieval.library.extract.Task;
import it.medieval.library.files.Hex;
import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.archive.ArchiveEntry;
import it.medieval.library.vfs.archive.ArchiveFileSystem;
import it.medieval.library.search.SearchItem;

import java.text.DateFormat;
import java.util.Date;

//..............................................................................
@SuppressWarnings("deprecation")
public final class FileInfoDialog extends BaseProgressDialog implements View.OnClickListener
{
	//--------------------------------------------------------------------------
	// Members
	//--------------------------------------------------------------------------
	private final TextView   realNameView;
	private final TextView   nameView;
	private final TextView   realPathView;
	private final TextView   pathView;
	private final TextView   archiveView;
	private final TextView   typeView;
	private final TextView   mimeView;
	private final TextView   dateView;
	private final ProgressBar sizeBar;
	private final TextView   sizeView;
	private final TextView   archiveCheckView;
	private final TextView   archiveSizeView;
	private final TextView   archiveRatioView;
	private final TextView   archiveCommentView;
	private final TextView   hiddenView;
	private final TextView   readableView;
	private final TextView   writableView;
	private final TextView   deletableView;
	private final TextView   containsView;
	private final ProgressBar md5Bar;
	private final TextView   md5View;
	private final ProgressBar sha1Bar;
	private final TextView   sha1View;
	private final ProgressBar authBar;
	private final TextView   authView;
	private final ProgressBar crc32Bar;
	private final TextView   crc32View;
	
	/**
	 * Item whose details are shown. It is null when the task passed in is not a DigestTask; the
	 * constructor then skips all filling and every row keeps its layout default.
	 */
	private final FileEntry  entry;
	/**
	 * Taken from the task's hashTree flag. It selects the directory branch of updateProgress,
	 * where snapshots carry sizes and counts instead of digests.
	 */
	private final boolean    isDirectory;
	/**
	 * Taken from the task's hashBytes flag. It gates the MIME, MD5, SHA-1, CRC32 and auth rows and
	 * the digest branch of updateProgress.
	 */
	private final boolean    showChecksums;
	/**
	 * False when the archive entry's info is a NoCrcEntry. Together with archiveCrc it decides
	 * whether the computed CRC32 is compared with the stored one.
	 */
	private final boolean    hasCrc;
	/**
	 * Hex text of the archive entry's stored checksum. It stays null when the entry is not in an
	 * archive or the archive gives no info for it.
	 */
	private final String     archiveCrc;
	/**
	 * Auth level of a SignedEntryInfo, otherwise 0. A non-zero level reveals the auth row; level 2
	 * skips the CRC colour check, and levels 1 and 2 enable the auth colour check in
	 * updateProgress.
	 */
	private final int        archiveLevel;
	
	//--------------------------------------------------------------------------
	// Internal utilities
	//--------------------------------------------------------------------------
	private static final String formatSize(final long size)
	{
		// Sizes of 1024 bytes and up get the readable form followed by the exact count in
		// parentheses; smaller sizes show the count alone. For example, 512 shows only the count,
		// while 2048 shows both.
		return size >= 0x00000400L ? 
		(FileUtils.formatSize(size) + " (" + FileUtils.formatCount(size) + ")") : FileUtils.formatCount(size);
	}
	
	/**
	 * Formats the modification time as a medium date and time in the default locale. If
	 * getLastModified throws, the date stays 0, and any value of 0 or below yields the unknown
	 * label.
	 */
	private static final String formatDate(final FileEntry entry)
	{
		long date = 0L;
		
		try {
			date = entry.getLastModified();
		}
		catch (Throwable thr) {
		}
		
		if (date > 0L) {
			return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(date));
		}
		else {
			return AppResources.getString(R.string.common_unknown);
		}
	}
	
	//--------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------
	public FileInfoDialog(final Context context, final DialogInterface.OnClickListener listener, final Task task)
	{
		super(context, listener);
		
		FileEntry     item = null;
		// Any other task type leaves entry null and both flags false, so the dialog shows only the
		// layout's defaults.
		DigestTask   digestTask = (task instanceof DigestTask)?((DigestTask)task):(null);
		
		//----------------------------------
		// Save parameters
		//----------------------------------
		this.entry = (item = ((digestTask != null)?(digestTask.item):(null)));
		this.showChecksums = (digestTask != null)?(digestTask.hashBytes):(false);
		this.isDirectory = (digestTask != null)?(digestTask.hashTree ):(false);
		
		//----------------------------------
		// Obtain views
		//----------------------------------
		View view = inflateView(R.layout.file_info);
		
		builder.setTitle(R.string.context_both_info);
		builder.setIcon(FileTypes.getIcon(item));
		   
		// Every view is looked up once here. Row containers are looked up by id only when they are
		// shown or hidden below.
		this.realNameView         = (TextView )view.findViewById(R.id.file_info_id_rname);
		this.nameView             = (TextView )view.findViewById(R.id.file_info_id_name);
		this.realPathView         = (TextView )view.findViewById(R.id.file_info_id_rpath);
		this.pathView             = (TextView )view.findViewById(R.id.file_info_id_path);
		this.archiveView          = (TextView )view.findViewById(R.id.file_info_id_archive);
		this.typeView             = (TextView )view.findViewById(R.id.file_info_id_type);
		this.mimeView             = (TextView )view.findViewById(R.id.file_info_id_mime);
		this.dateView             = (TextView )view.findViewById(R.id.file_info_id_date);
		this.sizeBar              = (ProgressBar)view.findViewById(R.id.file_info_id_size_w8);
		this.sizeView             = (TextView )view.findViewById(R.id.file_info_id_size);
		this.archiveCheckView     = (TextView )view.findViewById(R.id.file_info_id_acheck);
		this.archiveSizeView      = (TextView )view.findViewById(R.id.file_info_id_asize);
		this.archiveRatioView     = (TextView )view.findViewById(R.id.file_info_id_aratio);
		this.archiveCommentView   = (TextView )view.findViewById(R.id.file_info_id_acomm);
		this.hiddenView           = (TextView )view.findViewById(R.id.file_info_id_hidden);
		this.readableView         = (TextView )view.findViewById(R.id.file_info_id_readable);
		this.writableView         = (TextView )view.findViewById(R.id.file_info_id_writable);
		this.deletableView        = (TextView )view.findViewById(R.id.file_info_id_deletable);
		this.containsView         = (TextView )view.findViewById(R.id.file_info_id_contains);
		this.md5Bar               = (ProgressBar)view.findViewById(R.id.file_info_id_md5_w8);
		this.md5View              = (TextView )view.findViewById(R.id.file_info_id_md5);
		this.sha1Bar              = (ProgressBar)view.findViewById(R.id.file_info_id_sha1_w8);
		this.sha1View             = (TextView )view.findViewById(R.id.file_info_id_sha1);
		this.authBar              = (ProgressBar)view.findViewById(R.id.file_info_id_auth_w8);
		this.authView             = (TextView )view.findViewById(R.id.file_info_id_auth);
		this.crc32Bar             = (ProgressBar)view.findViewById(R.id.file_info_id_crc32_w8);
		this.crc32View            = (TextView )view.findViewById(R.id.file_info_id_crc32);
		
		//----------------------------------
		// Setup click listeners
		//----------------------------------
		this.realNameView.setOnClickListener(this);
		this.nameView.setOnClickListener(this);
		this.realPathView.setOnClickListener(this);
		this.pathView.setOnClickListener(this);
		this.archiveView.setOnClickListener(this);
		this.typeView.setOnClickListener(this);
		this.mimeView.setOnClickListener(this);
		this.dateView.setOnClickListener(this);
		this.sizeView.setOnClickListener(this);
		this.archiveCheckView.setOnClickListener(this);
		this.archiveSizeView.setOnClickListener(this);
		this.archiveRatioView.setOnClickListener(this);
		this.archiveCommentView.setOnClickListener(this);
		this.hiddenView.setOnClickListener(this);
		this.readableView.setOnClickListener(this);
		this.writableView.setOnClickListener(this);
		this.deletableView.setOnClickListener(this);
		this.containsView.setOnClickListener(this);
		this.md5View.setOnClickListener(this);
		this.sha1View.setOnClickListener(this);
		this.authView.setOnClickListener(this);
		this.crc32View.setOnClickListener(this);
		
		//----------------------------------
		// Attempt to set file info
		//----------------------------------
		boolean hasCrc = false;
		String  archiveCrc = null;
		int     aLevel = 0;
		
		if (this.entry != null)
		{
			//------------------------------
			// Account for real name and 
			// real path, if selected file
			// item is a search result
			//------------------------------
			if (this.entry instanceof SearchItem)
			{
				// For a search result, toEntry gives the underlying entry. The real path and real
				// name rows appear only when those values differ from what the result itself
				// reports.
				FileEntry realEntry = this.entry.toEntry();
				if (!realEntry.getPath().equals(this.entry.getPath()))
				{
					this.realPathView.setText(realEntry.getPath().toString());
					view.findViewById(R.id.file_info_id_rpath_row).setVisibility(View.VISIBLE);
				}
				if (!realEntry.getName().equals(this.entry.getName()))
				{
					this.realNameView.setText(realEntry.getName());
					view.findViewById(R.id.file_info_id_rname_row).setVisibility(View.VISIBLE);
				}
			}
			
			//------------------------------
			// Account for archive entry
			//------------------------------
			if (this.entry.toEntry() instanceof ArchiveEntry)
			{
				ArchiveEntry archiveEntry = (ArchiveEntry)this.entry.toEntry();
				
				view.findViewById(R.id.file_info_id_archive_row).setVisibility(View.VISIBLE);
				// The cast requires an ArchiveEntry's file system to be an ArchiveFileSystem,
				// which supplies the archive's name.
				this.archiveView.setText(((ArchiveFileSystem)archiveEntry.getFileSystem()).getArchiveName());
				
				EntryInfo info = archiveEntry.getInfo();
				if (info != null)
				{
					//----------------------
					// Get info
					//----------------------
					aLevel = (info instanceof SignedEntryInfo)?(((SignedEntryInfo)info).authLevel):(0);
					archiveCrc = Hex.toHex(info.checksum);
					
					double ratio = 0.0;
					int    eSize = info.packedSize;
					int    uSize = info.unpackedSize;
					
					// The ratio is the percentage saved by packing. For example, 300 packed of
					// 1000 unpacked gives 100 - 30 = 70, shown as 70.000%. A zero unpacked size,
					// or a packed size not smaller than the unpacked one, leaves it at 0.
					if ((uSize != 0) && (eSize < uSize)) {
						ratio = 100.0 - (double)eSize / (double)uSize * 100.0;
					}
					
					//----------------------
					// Set views or hide
					//----------------------
					hasCrc = (info instanceof NoCrcEntry) ? (false) : (true);
					if (hasCrc && (archiveCrc != null)) {
						this.archiveCheckView.setText(archiveCrc);
					}
					else {
						this.archiveCheckView.setText(R.string.common_undefined);
					}
					
					this.archiveSizeView.setText(formatSize(info.packedSize));
					this.archiveRatioView.setText(String.format("%1.3f%%", ratio));
					
					if (info.comment != null) {
						this.archiveCommentView.setText(info.comment);
					}
					else {
						this.archiveCommentView.setText(R.string.common_undefined);
					}
					
					view.findViewById(R.id.file_info_id_acheck_row).setVisibility(View.VISIBLE);
					view.findViewById(R.id.file_info_id_asize_row).setVisibility(View.VISIBLE);
					view.findViewById(R.id.file_info_id_aratio_row).setVisibility(View.VISIBLE);
					view.findViewById(R.id.file_info_id_acomm_row).setVisibility(View.VISIBLE);
				}
			}
			
			//------------------------------
			// Account hide MIME info, if
			// we have not to calculate hash
			//------------------------------
			if (!this.showChecksums) {
				view.findViewById(R.id.file_info_id_mime_row).setVisibility(View.GONE);
			}
			
			//------------------------------
			// Set name and tree
			//------------------------------
			String text = AppResources.getString(R.string.common_unknown);
			long   size = 0L;
			
			try {
				// For directories the spinner beside the size and the contents row are shown now,
				// and updateProgress fills them later.
				if (this.isDirectory) {
					this.sizeBar.setVisibility(View.VISIBLE);
					view.findViewById(R.id.file_info_id_contains_row).setVisibility(View.VISIBLE);
				}
				else if ((size = this.entry.getSize()) >= 0L) {
					text = formatSize(size);
				}
			}
			catch (Throwable thr) {
			}
			
			//------------------------------
			// Set checksum area
			//------------------------------
			if (this.showChecksums) try {
				if (size >= 0L) {
					// The bar counts in 256-byte units, so a 1,048,576-byte file gets a maximum of
					// 4096. updateProgress passes the snapshot progress to this bar unchanged, so
					// the task must report progress in the same units.
					this.md5Bar.setMax((int)(size >>> 8));
				}
				else {
					this.md5Bar.setIndeterminate(true);
				}
				view.findViewById(R.id.file_info_id_md5_row).setVisibility(View.VISIBLE);
				view.findViewById(R.id.file_info_id_sha1_row).setVisibility(View.VISIBLE);
				view.findViewById(R.id.file_info_id_crc32_row).setVisibility(View.VISIBLE);
				// The auth row appears only for signed archive entries with a non-zero level.
				if (aLevel != 0) {
					view.findViewById(R.id.file_info_id_auth_row).setVisibility(View.VISIBLE);
				}
			}
			catch (Throwable thr) {
			}
			
			//------------------------------
			// Set view data
			//------------------------------
			this.nameView.setText(this.entry.getName());
			this.pathView.setText(this.entry.getPath().toString());
			// A valid entry shows the file label plus the parent of its detected file type.
			// Otherwise a directory shows the path label and anything else shows the unknown
			// label.
			this.typeView.setText(this.entry.isValid() ?
			(AppResources.getString(R.string.file_info_type_file) + " (" +
			TypeDialog.describeType(FileTypes.getFileType(this.entry.toEntry()).getParent()) + ")") :
			(this.entry.isDirectory() ? 
			(AppResources.getString(R.string.file_info_type_path)) :
			(AppResources.getString(R.string.common_unknown))));
			
			if (this.showChecksums) {
				String mime;
				if (this.entry.isValid()) {
					// The extension is lowercased before the platform lookup, and a null extension
					// is passed through as null. A null lookup result shows the unknown label.
					final String ext = this.entry.getFileName().getExtension(true);
					mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					(ext != null) ? (ext.toLowerCase()) : (ext));
					if (mime == null) {
						mime = AppResources.getString(R.string.common_unknown);
					}
				}
				else {
					mime = AppResources.getString(R.string.common_unknown);
				}
				this.mimeView.setText(mime);
			}
			
			this.dateView.setText(formatDate(this.entry));
			this.sizeView.setText(text);
			
			// These are placeholders until updateProgress reports the contents and digests.
			if (this.isDirectory) {
				this.containsView.setText(R.string.common_unknown);
			}
			if (this.showChecksums) {
				this.md5View.setText(R.string.common_unknown);
				this.sha1View.setText(R.string.common_unknown);
				this.crc32View.setText(R.string.common_unknown);
				if (aLevel != 0) {
					this.authView.setText(R.string.common_unknown);
				}
			}
			
			this.hiddenView.setText(this.entry.isHidden() ? R.string.common_yes : R.string.common_no);
			this.readableView.setText(this.entry.isReadable() ? R.string.common_yes : R.string.common_no);
			this.writableView.setText(this.entry.isWritable() ? R.string.common_yes : R.string.common_no);
			this.deletableView.setText(this.entry.isDeletable() ? R.string.common_yes : R.string.common_no);
		}
		
		//----------------------------------
		// Set authentication data
		//----------------------------------
		this.hasCrc = hasCrc;
		this.archiveCrc = archiveCrc;
		this.archiveLevel = aLevel;
	}
	
	//--------------------------------------------------------------------------
	// Progress incapsulation
	//--------------------------------------------------------------------------
	@Override
	public final void updateProgress(final Snapshot overall)
	{
		// Once isDismissed reports true, snapshots are ignored.
		if (!this.isDismissed())
		{
			if (this.isDirectory)
			{
				// For directory scans, total packs the directory count into its upper 32 bits and
				// the file count into its lower 32 bits, while progress holds the byte total. For
				// example, total 0x0000000300000019 gives 3 directories and 25 files.
				final long counts   = overall.total;
				final long dirCount  = ((counts >>> 0x00000020) & 0xFFFFFFFFL);
				final long fileCount = ((counts                 & 0xFFFFFFFFL));
				final long realTotal = overall.progress;
				
				this.sizeView.setText(formatSize(realTotal));
				this.containsView.setText(String.format(AppResources.getString(
				R.string.file_info_contains_mask), (int)dirCount, (int)fileCount));
				
				// Only a snapshot with a name removes the spinner; earlier snapshots just refresh
				// the figures.
				if (overall.name != null) {
					this.sizeBar.setVisibility(View.GONE);
				}
			}
			else if (this.showChecksums)
			{
				//--------------------------
				// Account for digest
				//--------------------------
				if (overall.name != null)
				{
					if (!overall.name.equals("none"))
					{
						int     level = this.archiveLevel;
						// The SHA-1 text comes from the snapshot's path field, MD5 from node and
						// CRC32 from baseNode. node and baseNode are split into lines: the first
						// line is the shown value, and the second is read only for a non-zero
						// level.
						String  sha1 = (overall.path != null) ? (overall.path.path) : ("");
						String  crc = overall.baseNode.toString();
						String  md5 = overall.node.toString();
						String[] crcLines = crc.split("\n");
						String[] md5Lines = md5.split("\n");
						
						if (sha1 == null) sha1 = "";
						if (sha1.length() <= 0) sha1 = "";
						
						crc = ((crcLines.length > 0) ?  (crcLines[0]) : (""));
						md5 = ((md5Lines.length > 0) ?  (md5Lines[0]) : (""));
						// Missing second lines, or level 0, leave storedCrc and storedHash as
						// empty strings.
						String storedCrc = ((crcLines.length > 1) && (level != 0)) ? (crcLines[1]) : ("");
						String storedHash = ((md5Lines.length > 1) && (level != 0)) ? (md5Lines[1]) : ("");

						this.md5View.setText(md5);
						this.sha1View.setText(sha1);
						this.crc32View.setText(crc);
						if (level != 0) {
							this.authView.setText(storedHash);
						}
						
						// The archive's stored checksum is compared case-insensitively with the
						// CRC32-row value: green on match, red otherwise. This runs only when the
						// archive rows are visible, the entry stores a CRC, and the level is not
						// 2.
						if (this.archiveCheckView.isShown() && this.hasCrc && 
						(this.archiveCrc != null) && (level != 2))
						{
							int c = this.archiveCrc.equalsIgnoreCase(crc) ? 
							(Color.GREEN) : (Color.RED);
							
							this.crc32View.setTypeface(this.crc32View.getTypeface(),Typeface.BOLD);
							this.crc32View.setTextColor(c);
						}
						// For levels 1 and 2, the auth row turns green when the stored CRC line
						// equals the stored hash line, ignoring case, and red otherwise. This
						// check also needs the archive rows to be visible.
						if (this.archiveCheckView.isShown() && ((level == 1) || (level == 2)))
						{
							int c = storedCrc.equalsIgnoreCase(storedHash) ? 
							(Color.GREEN) : (Color.RED);
							
							this.authView.setTypeface(this.authView.getTypeface(),Typeface.BOLD);
							this.authView.setTextColor(c);
						}
					}
					else
					{
						this.md5View.setText(R.string.common_undefined);
						this.sha1View.setText(R.string.common_undefined);
						this.crc32View.setText(R.string.common_undefined);
						if (this.archiveLevel != 0) {
							this.authView.setText(R.string.common_unknown);
						}
					}
					
					// In every named snapshot the bars are swapped for their text views, whether
					// or not digests were produced.
					this.md5Bar.setVisibility(View.GONE);
					this.sha1Bar.setVisibility(View.GONE);
					this.crc32Bar.setVisibility(View.GONE);
					
					this.md5View.setVisibility(View.VISIBLE);
					this.sha1View.setVisibility(View.VISIBLE);
					this.crc32View.setVisibility(View.VISIBLE);
					
					if (this.archiveLevel != 0) {
						this.authBar.setVisibility(View.GONE);
						this.authView.setVisibility(View.VISIBLE);
					}
				}
				else this.md5Bar.setProgress((int)overall.progress);
			}
		}
	}
	
	//--------------------------------------------------------------------------
	// View.OnClickListener stuff
	//--------------------------------------------------------------------------
	@Override
	public final void onClick(final View view)
	{
		// A tapped text view opens a box that shows its text and has a button that copies it
		// through ClipboardCopyListener.
		if (view instanceof TextView)
		{
			final TextView text = (TextView)view;
			
			try {
				final AlertDialog.Builder builder = new AlertDialog.Builder(text.getContext());
				
				builder.setNegativeButton(R.string.common_cancel, null);
				builder.setPositiveButton(R.string.common_clipboard, new ClipboardCopyListener(this, text));
				// The title comes from the view's tag. A tag that is not a String fails this cast,
				// and that error, like any other here, is swallowed, so no box appears.
				builder.setTitle((String)view.getTag());
				builder.setMessage(text.getText());
				builder.setIcon(R.drawable.mbox_info);
				builder.show();
			}
			catch (Throwable thr) {
			}
		}
	}
}
