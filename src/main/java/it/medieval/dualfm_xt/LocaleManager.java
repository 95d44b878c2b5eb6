package it.medieval.dualfm_xt;

import android.content.Context;

import java.util.Locale;

//..............................................................................
public final class LocaleManager
{
	//------------------------------------------------------------------------------
	// Members
	//------------------------------------------------------------------------------
	private Locale locale;
	
	//------------------------------------------------------------------------------
	// Constructor
	//------------------------------------------------------------------------------
	public LocaleManager(final Context context)
	{
		//--------------------------
		// Init system
		//--------------------------
		AppPrefs.init(context);
		
		//--------------------------
		// Set application's default
		//--------------------------
		final Locale     CURR_LOCALE = AppPrefs.getLocale();
		
		// A null stored locale means following the system. Only an explicit choice is applied at
		// startup.
		if (CURR_LOCALE != null)
		{
			LocaleManager2.setCurrentLocale(CURR_LOCALE);
			LocaleManager2.applyLocale(context, CURR_LOCALE);
		}
		// Remembers the locale the context actually ended up with, for comparison in updateLocale.
		this.locale = LocaleManager2.getAppLocale(context);
	}
	
	//------------------------------------------------------------------------------
	// Update locale
	//------------------------------------------------------------------------------
	public synchronized final boolean updateLocale(final Context context, final Action action)
	{
		boolean changed = false;
		
		//--------------------------------
		// When context API is available
		//--------------------------------
		if (context != null)
		{
			//----------------------------
			// Determine requested locale
			//----------------------------
			Locale CURR_LOCALE = LocaleManager2.getCurrentLocale();
			// With no explicit choice, the system locale is requested.
			if (CURR_LOCALE == null) {
				CURR_LOCALE = LocaleManager2.getSystemLocale();
			}
			final Locale CONT_LOCALE = LocaleManager2.getAppLocale(context);
			
			//----------------------------
			// If context and application
			// are aware of changed locale
			//----------------------------
			if (CURR_LOCALE.equals(CONT_LOCALE) && this.locale.equals(CONT_LOCALE))
			{
				//--------------------
				// Re-apply an
				// explicitly set
				// locale as default
				//--------------------
				if (LocaleManager2.getCurrentLocale() != null) {
					LocaleManager2.setDefaultLocale(CURR_LOCALE);
				}
			}
			else
			{
				//------------------------
				// Apply new requested
				// configuration
				//------------------------
				LocaleManager2.applyLocale(context, CURR_LOCALE);
				
				// action runs after the new locale is applied. Its failures are ignored so the
				// remembered locale is still updated.
				if (action != null) {
					try {
						action.run();
					}
					catch (Throwable thr) {
					}
				}
				
				this.locale = LocaleManager2.getAppLocale(context);
				
				changed = true;
			}
		}
		// True only when a new locale was applied.
		return changed;
	}
}
