/*
 * Lets the user pick the app language from a grid of flag buttons filled by LanguageAdapter. Each
 * button has this activity as its click listener and carries its Locale as tag, with null meaning
 * automatic. onClick compares the tag with the saved locale, stores or clears the preference,
 * applies the choice, reports RESULT_OK or RESULT_CANCELED to the caller and finishes. onCreate
 * must create the LocaleManager before onResume or configuration changes use it.
 */
package it.medieval.dualfm_xt;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import java.util.Locale;

public final class ALanguage extends SafeActivity implements View.OnClickListener {
	/**
	 * DST_OVER paints the green tint behind the current language's flag; SRC_ATOP with colour 0
	 * leaves the other flags as they are.
	 */
	static final PorterDuff.Mode selectedFilterMode = PorterDuff.Mode.DST_OVER;
	static final PorterDuff.Mode unselectedFilterMode = PorterDuff.Mode.SRC_ATOP;
	
	private LocaleManager localeManager;
	
	private GridView gridView;
	
	// ctor
	public ALanguage() { }
	
	@Override
	public final void onClick(View v) {
		if (v instanceof ImageButton) {
			Locale oldlocale = AppPrefs.getLocale();
			Locale newlocale = (Locale)((ImageButton)v).getTag();
			
			// did user select another language?
			if ((newlocale == null && oldlocale != null) || (newlocale != null && !newlocale.equals(oldlocale))) {
				
				// save new locale (or clear it) and apply to app to force it by default
				if (newlocale != null) {
					AppPrefs.setLocale(newlocale);
				} else {
					AppPrefs.clearLocale();
				}
				LocaleManager.setCurrentLocale(newlocale);
				LocaleManager.applyLocale(this, newlocale);
				
				// if it's system locale, set it as default instead
				if (newlocale == null) {
					// With no saved choice, the JVM default goes back to the system
					// configuration's locale.
					Locale.setDefault(Resources.getSystem().getConfiguration().locale);
				}
				
				this.setResult(Activity.RESULT_OK);
			} else {
				// inform the caller nothing has changed
				this.setResult(Activity.RESULT_CANCELED);
			}
			this.finish();
		}
	}
	
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.localeManager.updateLocale(this, null);
	}
	
	@Override
	protected final void onCreate(Bundle state) {
		super.onCreate(state);
		AppResources.init(this);
		AppPrefs.init(this);
		
		// create the locale manager
		this.localeManager = new LocaleManager(this);
		
		setContentView(R.layout.language_layout);
		
		gridView = (GridView)findViewById(R.id.language_id_grid);
		gridView.setAdapter(new LanguageAdapter(this, this));
	}
	
	@Override
	protected final void onResume() {
		super.onResume();
		this.localeManager.updateLocale(this, null);
	}
}
