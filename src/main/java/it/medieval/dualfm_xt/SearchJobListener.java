/*
 * Starts a search once its filter is ready. It creates a ScanTask over the browser's current file
 * system and path and starts it as a SEARCH action in the tab given at construction.
 */
package it.medieval.dualfm_xt;

import it.medieval.library.extract.ScanTask;

//..............................................................................
final class SearchJobListener implements SearchCallback
{
	//----------------------------------------------------------------------
	// Members
	//----------------------------------------------------------------------
	final AMain         main;
	private final BaseFileBrowser   request;
	private final int               tabIndex;
	
	//----------------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------------
	SearchJobListener(final AMain main, final BaseFileBrowser request, final int tabIndex)
	{
		this.main       = main;
		this.request    = request;
		this.tabIndex   = tabIndex;
	}
	
	//----------------------------------------------------------------------
	// SearchCallback stuff
	//----------------------------------------------------------------------
	@Override
	public final void onSearchReady(final SearchFilter filter)
	{
		// A null filter starts nothing, and errors while building or starting the task are
		// swallowed.
		if (filter != null) try {
			final ScanTask scan = new ScanTask(this.request.location.getFileSystem(), this.request.location.getPath(), filter);
			
			this.main.startTask(this.tabIndex, FileAction.SEARCH, scan, null);
		}
		catch (Throwable thr) {
		}
	}
}
