/*
 * Creates a folder named by the entered text in a ChooserDialog's current location, refreshes the
 * listing and selects the new entry when it can be found.
 */
package it.medieval.dualfm_xt;

final class CreateFolderCallback implements InputCallback
{
    final ChooserDialog dialog;
    
    CreateFolderCallback(final ChooserDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public final void onTextEntered(final String text)
    {
        this.dialog.busy.set(true);
        
        try
        {
            // The navigator's listing is refreshed before the adapter reloads, so the new folder
            // can appear in the list.
            this.dialog.state.location.getFolder().createFolder(this.dialog.state.location.getPath(), text);
            this.dialog.state.location.refreshListing();
            this.dialog.state.adapter.reloadWith(text);
            this.dialog.state.adapter.notifyDataSetChanged();
            
            if (text != null)
            {
                final int newPos;
                
                // indexOf returns -1 when the name isn't in the listing, and then no selection is
                // made.
                if ((newPos = this.dialog.state.adapter.indexOf(text)) != -1)
                    this.dialog.state.fileView.setPreciseSelection(newPos);
            }
        }
        catch (final Throwable t)
        {
            MessageBox.showDialog(this.dialog.context, AppResources.getString(R.string.worker_createpath_status),
                    (t instanceof Exception) ? (((Exception)t).getMessage()) : (t.toString()), R.drawable.mbox_error);
        }
        finally
        {
            this.dialog.refreshStatus();
        }
        
        this.dialog.busy.set(false);
    }
}
