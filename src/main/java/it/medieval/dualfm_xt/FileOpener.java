package it.medieval.dualfm_xt;

import android.content.Context;
import android.os.Environment;

import it.medieval.dualfm_xt.files.FileAdapter;
import it.medieval.dualfm_xt.files.ViewFile;
import it.medieval.library.vfs.FolderNavigator;
import it.medieval.library.vfs.Path;
import it.medieval.library.vfs.local.LocalFileSystem;

/**
 * Builds file browser panels on the local file system and picks their default start folder.
 */
public final class FileOpener
{   
	/**
	 * CreatePanel.
	 * 
	 * @param activity			The browser activity
	 * @param view				The file view to use
	 * @param settingsId		The settings id
	 * @param path				The start folder, or null for the storage path
	 * @param hiddenPref		The hidden-files preference key
	 * @return					The new browser
	 */
	public static final BaseFileBrowser createPanel(Context activity, ViewFile view, String settingsId, String path, String hiddenPref)
	{
		FolderNavigator folderNav;
		FileAdapter fileAdapter;
		BaseFileBrowser mainPanel;
		Path rootPath;

		// A null path starts the panel at the storage path chosen by getStoragePath.
		rootPath = new Path((path != null) ? path : getStoragePath());
		folderNav = new FolderNavigator(LocalFileSystem.getInstance(), rootPath);
		fileAdapter = new FileAdapter(activity, folderNav, view, hiddenPref);
		// Sort settings are read under settingsId, so panels with different ids keep separate sort
		// orders.
		fileAdapter.setSortConfig(SortConfig.load(activity, settingsId));
		
		mainPanel = new BaseFileBrowser(activity, view, fileAdapter, folderNav, hiddenPref);
		
		return mainPanel;
	}
	
	/**
	 * GetStoragePath.
	 * 
	 * @return		The external storage path or root if not present 
	 */
	public static final String getStoragePath()
	{
		final String mState;

		mState = Environment.getExternalStorageState();
		// Read-only media still counts as present; any other state falls back to the system root
		// directory.
		return ((Environment.MEDIA_MOUNTED.equals(mState)) || (Environment.MEDIA_MOUNTED_READ_ONLY.equals(mState))) ?
			Environment.getExternalStorageDirectory().getAbsolutePath() : Environment.getRootDirectory().getAbsolutePath();
	}
}
