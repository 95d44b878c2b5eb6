/*
 * Contract for a view that shows one file entry with an optional check box, filled through bind
 * and switched by the check-box setters.
 */
package it.medieval.dualfm_xt.files;

import it.medieval.library.vfs.FileEntry;

public interface FileItem {
    
    public void bind			(FileEntry file, Boolean checkBoxState);
    public void setCheckable		(boolean checkable);
    public boolean isCheckable		();
    public void setCheckState		(boolean state);
    
}
