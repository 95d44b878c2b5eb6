/*
 * Runs a modal folder browser over a FolderNavigator and a FileAdapter, which it shares through a
 * BaseFileBrowser with the callbacks that act on it. Tapping a folder pushes the list state and
 * enters that folder, and Back goes to the parent and restores its saved position. The create and
 * bookmark buttons open dialogs whose callbacks reload the same state. After every navigation,
 * refreshStatus updates the path, the empty message and whether OK is allowed, which depends on
 * whether the location is writable. The busy flag is set around each listing change, and the view
 * mode is saved when OK or Cancel is pressed.
 */
package it.medieval.dualfm_xt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.medieval.dualfm_xt.files.FileAdapter;
import it.medieval.dualfm_xt.files.ViewFile;
import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.Folder;
import it.medieval.library.vfs.FolderNavigator;
import it.medieval.library.vfs.Path;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Folder chooser. OK hands the current folder path to the listener. Cancel calls onInputCancelled when
 * the listener is a CancellableInputCallback.
 */
public final class ChooserDialog implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener, android.view.View.OnClickListener,
        AdapterView.OnItemClickListener
{
    /**
     * Fields that are not private are read by BookmarkCallback, CreateFolderCallback and the zoom
     * listeners.
     */
    final Context       context;
    final BaseFileBrowser state;
    /**
     * Set while this class or one of its callbacks changes the listing, and cleared afterwards.
     */
    final AtomicBoolean busy;
    final ViewFile      fileList;
    final BlendZoomControls zoomControls;
    private final InputCallback listener;
    /**
     * When false, OK is still present, but updateOkState leaves its label and enabled state as
     * they were created.
     */
    private final boolean hasOkButton;
    private final View            view;
    private final TextView        pathLabel;
    private final TextView        emptyLabel;
    private final ImageButton     createButton;
    private final ImageButton     bookmarkButton;
    private final ToggleButton    zoomToggle;
    /**
     * Null until attachDialog finds the positive button of the shown dialog.
     */
    private Button                okButton;

    private ChooserDialog(final Context context, final Folder folder, final Path filePath, final String hiddenPref, final boolean hasOkButton,
            final InputCallback listener)
    {
        this.hasOkButton = hasOkButton;
        this.context = context;
        this.listener = listener;
        this.busy = new AtomicBoolean();

        this.view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chooser_dialog, null);
        this.pathLabel = (TextView)this.view.findViewById(R.id.dialog_chooser_id_path);
        this.fileList = (ViewFile)this.view.findViewById(R.id.dialog_chooser_id_file);
        this.emptyLabel = (TextView)this.view.findViewById(R.id.dialog_chooser_id_empty);
        this.createButton = (ImageButton)this.view.findViewById(R.id.dialog_chooser_id_createf);
        this.bookmarkButton = (ImageButton)this.view.findViewById(R.id.dialog_chooser_id_bookmark);
        
        final ViewFile fileList = this.fileList;
        final FolderNavigator navigator = new FolderNavigator(folder, new Path(filePath));
        final FileAdapter adapter = new FileAdapter(context, navigator, fileList, hiddenPref);
        
        // The sort order is loaded from the sort_dialog key, and the view mode from pref_dialog,
        // which onClick writes back.
        adapter.setSortOrder(SortConfig.load(context, "sort_dialog"));

        this.state = new BaseFileBrowser(context, fileList, adapter, navigator, hiddenPref);
        this.fileList.restoreViewMode("pref_dialog");
        this.fileList.setOnItemClickListener(this);
        this.createButton.setOnClickListener(this);
        this.bookmarkButton.setOnClickListener(this);

        this.state.adapter.disableCheckBoxes();
        
        // A cache color hint of 0 makes each list draw its rows over the real background while
        // scrolling, instead of a solid cached color.
        for (final View element : this.fileList.getViews())
            ((AbsListView)element).setCacheColorHint(0);
        
        this.zoomControls = (BlendZoomControls)this.view.findViewById(R.id.dialog_chooser_id_control_zoom);
        this.zoomToggle = (ToggleButton)this.view.findViewById(R.id.dialog_chooser_id_button_zoom);
        
        // Zoom in steps the zoom level down by one and zoom out steps it up by one.
        this.zoomControls.setOnZoomInClickListener(new ZoomClickListener(this, -1));
        this.zoomControls.setOnZoomOutClickListener(new ZoomClickListener(this, 1));
        this.zoomToggle.setOnCheckedChangeListener(new ZoomToggleListener(this));
        
        // Sets the zoom controls' visibility from the toggle before the listing loads.
        this.updateZoomControls();
        
        this.busy.set(true);
        
        try
        {
            // Errors in the first listing load show a message box instead of failing construction,
            // and refreshStatus runs either way.
            this.state.location.refreshListing();
            this.state.adapter.reload();
            this.state.adapter.notifyDataSetChanged();
        }
        catch (final Throwable t)
        {
            MessageBox.showDialog(this.context, AppResources.getString(R.string.worker_refresh_status),
                    (t instanceof Exception) ? (((Exception)t).getMessage()) : (t.toString()), R.drawable.mbox_error);
        }
        finally
        {
            this.refreshStatus();
        }
        
        this.busy.set(false);
    }
    
    /**
     * The create button, and OK when present, follow location.isWritable(). When it is false, OK is
     * disabled and its text is replaced with the writable/no strings.
     */
    private final synchronized void updateOkState()
    {
        final boolean isWritable;
        
        this.createButton.setEnabled(isWritable = this.state.location.isWritable());
        
        if (this.hasOkButton && this.okButton != null)
            if (isWritable)
            {
                this.okButton.setText(R.string.common_ok);
                this.okButton.setEnabled(true);
            }
            else
            {
                this.okButton.setText(AppResources.getString(R.string.file_info_writable) + " " + AppResources.getString(R.string.common_no));
                this.okButton.setEnabled(false);
            }
    }
    
    /**
     * Called only after show(), when the positive button exists. Failures are ignored, which
     * leaves the OK state as it was created.
     */
    private final synchronized void attachDialog(final AlertDialog dialog)
    {
        if (dialog != null)
            try
            {
                this.okButton = (Button)dialog.findViewById(android.R.id.button1);
                this.updateOkState();
            }
            catch (final Throwable t)
            {
                /* Ignore */
            }
    }
    
    public static final void showDialog(final Context context, final int titleRes, final int iconRes, final Folder folder, final Path filePath,
            final String hiddenPref, final boolean hasOkButton, final InputCallback listener)
    {
        final ChooserDialog dialog = new ChooserDialog(context, folder, filePath, hiddenPref, hasOkButton, listener);
        final AlertDialog.Builder adb = new AlertDialog.Builder(context);
        
        adb.setNegativeButton(R.string.common_cancel, dialog);
        adb.setPositiveButton(R.string.common_ok, dialog);
        adb.setOnKeyListener(dialog);
        // The dialog can't be cancelled, so Back never cancels it; onKey uses Back to close the
        // zoom controls or go up a folder.
        adb.setCancelable(false);
        adb.setView(dialog.view);
        adb.setTitle(titleRes);
        adb.setIcon(iconRes);
        
        // show() creates and displays the dialog in one step, so attachDialog can find its button.
        final AlertDialog window = adb.show();
        
        dialog.attachDialog(window);
        
        try
        {
            // Stretch the dialog's custom content frame to fill the window
            final Field f = Class.forName("android.R$id").getField("custom");
            
            f.setAccessible(true);
            
            window.findViewById(f.getInt(null)).setLayoutParams(
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            
            // The empty message is shown only when the frame was stretched, because any failure
            // above skips this line.
            dialog.emptyLabel.setVisibility(View.VISIBLE);
        }
        catch (final Throwable t)
        {
            /* We simply ignore this error */
        }
    }
    
    /**
     * Called after each navigation by this class and its callbacks, so the path, the empty message
     * and the OK state match the listing. All steps share one guard, so a failure leaves the
     * remaining ones undone.
     */
    final void refreshStatus()
    {
        try
        {
            if (this.state.adapter.isEmpty())
                this.emptyLabel.setText(R.string.worker_empty_message);
            else
                this.emptyLabel.setText(null);
            
            this.pathLabel.setText(this.state.location.describe());
            this.pathLabel.setSelected(true);
            this.fileList.updateViews();
            this.updateOkState();
        }
        catch (final Throwable t)
        {
            /* Ignore */
        }
    }
    
    /**
     * Zoom controls show only while the toggle is checked. Zoom in is enabled while the zoom
     * level is above getMinZoom(), and zoom out while it is below getMaxZoom().
     */
    final void updateZoomControls()
    {
        final int visibility;
        
        visibility = (this.zoomToggle.isChecked() ? View.VISIBLE : View.GONE);
        
        this.zoomControls.setVisibility(visibility);
        this.zoomToggle.setVisibility(View.VISIBLE);
        
        // Enable states are recomputed only while the controls are visible; hidden controls keep
        // their last states.
        if (visibility == View.VISIBLE && this.state.fileView != null)
        {
            final ViewFile fileView = this.state.fileView;
            final int zoom = fileView.getZoom();
            
            this.zoomControls.setIsZoomInEnabled(zoom > fileView.getMinZoom());
            this.zoomControls.setIsZoomOutEnabled(zoom < fileView.getMaxZoom());
        }
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // The view mode is saved only on OK or Cancel, under the same key the constructor
        // restored.
        if (which == DialogInterface.BUTTON_POSITIVE || which == DialogInterface.BUTTON_NEGATIVE)
            this.fileList.saveViewMode("pref_dialog");
        
        // OK hands over the folder being shown, as a path string, not any tapped entry.
        if (which == DialogInterface.BUTTON_POSITIVE && this.listener != null)
            this.listener.onTextEntered(this.state.location.getPath().toString());
        
        if (which == DialogInterface.BUTTON_NEGATIVE && this.listener instanceof CancellableInputCallback)
            ((CancellableInputCallback)this.listener).onInputCancelled();
    }
    
    @Override
    public final void onClick(final View v)
    {
        // Create opens an input box with dialog_createf_value as its value; CreateFolderCallback
        // then creates the folder in the current location.
        if (v == this.createButton)
            InputBoxDialog.showInputBox(this.context, R.string.dialog_createf_title, R.drawable.icon_createf, R.string.dialog_createf_prompt,
                    Integer.valueOf(R.string.dialog_createf_value), new CreateFolderCallback(this));
        
        if (v == this.bookmarkButton)
            BookmarkStore.showDialog(this.context, new BookmarkCallback(this));
    }
    
    @Override
    public final void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id)
    {
        final FileEntry file;
        
        // Rows carry their FileEntry as the view tag; taps on files or untagged rows are ignored.
        if ((file = (FileEntry)v.getTag()) != null && file.isDirectory())
        {
            this.busy.set(true);
            
            try
            {
                // The list state is pushed before entering, so Back can restore the position in
                // this folder.
                this.state.history.push(this.fileList.saveState());
                this.state.location.enterFolder(file.toString());
                this.state.adapter.reload();
                this.state.adapter.notifyDataSetChanged();
                this.fileList.setPreciseSelection(0);
            }
            catch (final Throwable t)
            {
                MessageBox.showDialog(this.context, AppResources.getString(R.string.worker_enter_status),
                        (t instanceof Exception) ? (((Exception)t).getMessage()) : (t.toString()), R.drawable.mbox_error);
            }
            finally
            {
                this.refreshStatus();
            }
            
            this.busy.set(false);
        }
    }
    
    @Override
    public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event)
    {
        // While the zoom controls are open, the first Back release only unchecks the toggle, whose
        // listener hides the controls.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && this.zoomToggle.getVisibility() == View.VISIBLE &&
            this.zoomToggle.isChecked())
        {
            this.zoomToggle.setChecked(false);
            return true;
        }
        
        // Only the key release acts. At the root, Back is still consumed, so the dialog stays open
        // until OK or Cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            if (this.state.location.isAtRoot() == false)
            {
                this.busy.set(true);
                
                try
                {
                    this.state.location.goUp();
                    this.state.adapter.reload();
                    this.state.adapter.notifyDataSetChanged();
                    
                    // The history can be empty after a bookmark jump has cleared it; the list then
                    // goes to its top.
                    if (this.state.history.isEmpty())
                        this.fileList.setPreciseSelection(0);
                    else
                        this.fileList.restoreState((Parcelable)this.state.history.pop());
                }
                catch (final Throwable t)
                {
                    MessageBox.showDialog(this.context, AppResources.getString(R.string.worker_leave_status),
                            (t instanceof Exception) ? (((Exception)t).getMessage()) : (t.toString()), R.drawable.mbox_error);
                }
                finally
                {
                    this.refreshStatus();
                }
                
                this.busy.set(false);
            }
            
            return true;
        }
        
        // Other keys, and the Back press before its release, fall through to default handling.
        return false;
    }
}
