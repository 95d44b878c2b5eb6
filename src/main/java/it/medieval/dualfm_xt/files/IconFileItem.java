/*
 * A FileItem that can also take an icon drawable, a selected state and a busy flag.
 */
package it.medieval.dualfm_xt.files;

import android.graphics.drawable.Drawable;

public interface IconFileItem extends FileItem {
        
    public void setIcon		(Drawable icon);
    public void setSelected	(boolean state);
    public void setBusy		(boolean busy);
    
}
