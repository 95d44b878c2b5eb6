/*
 * Moves a ChooserDialog to a bookmarked path on the local file system, then reloads its listing
 * and resets its position.
 */
package it.medieval.dualfm_xt;

import it.medieval.library.vfs.local.LocalFileSystem;

final class BookmarkCallback implements InputCallback
{
    final ChooserDialog dialog;
    
    BookmarkCallback(final ChooserDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public final void onTextEntered(final String filePath)
    {
        // Nothing happens for a null path, or when the dialog already shows that path on the local
        // file system. The folder is compared by reference with the local instance.
        if (filePath != null && (this.dialog.state.location.getFolder() != LocalFileSystem.getInstance() ||
            this.dialog.state.location.getPath().equals(filePath) == false))
        {
            this.dialog.state.location.switchTo(LocalFileSystem.getInstance());
            this.dialog.busy.set(true);
            
            try
            {
                this.dialog.state.location.navigateTo(filePath);
                this.dialog.state.adapter.reload();
                this.dialog.state.adapter.notifyDataSetChanged();
                // The back history holds list states of folders entered one by one, and these no
                // longer match after a jump.
                this.dialog.state.history.clear();
                this.dialog.fileList.setPreciseSelection(0);
            }
            catch (final Throwable t)
            {
                // Failures show the exception's message; refreshStatus runs either way.
                MessageBox.showDialog(this.dialog.context, AppResources.getString(R.string.worker_enter_status),
                        (t instanceof Exception) ? (((Exception)t).getMessage()) : (t.toString()), R.drawable.mbox_error);
            }
            finally
            {
                this.dialog.refreshStatus();
            }
            
            this.dialog.busy.set(false);
        }
    }
}
