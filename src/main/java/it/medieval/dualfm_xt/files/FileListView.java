/*
 * Abstracts a widget that shows files through a ListAdapter, reports item clicks and keeps a zoom
 * level bounded by getMinZoom and getMaxZoom. createItemView builds FileItem views wired to a
 * check-box listener. saveState and restoreState carry the widget's state as a Parcelable.
 */
package it.medieval.dualfm_xt.files;

import android.content.Context;
import android.os.Parcelable;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListAdapter;

public interface  FileListView {
        
        
    public void setAdapter		(ListAdapter adapter);
    public void setOnItemClickListener	(AdapterView.OnItemClickListener listener);
    public int  getFirstVisiblePosition	();
    
    public int  getMinZoom		();
    public void setMex			(int mex);
    public boolean isOwnItemView	(Object view);
    public int  getMaxZoom		();
    public boolean setZoom		(int zoom);
    public void reloadThumbnails	();
    public void setPreciseSelection	(int indexToSelect);
    public int  getZoom		();
    public FileItem createItemView	(Context context, CompoundButton.OnCheckedChangeListener checkBoxListener);
    
    public Parcelable saveState		();
    public void restoreState		(Parcelable state);
    
}
