/*
 * Preference screen for the app. onCreate loads the XML preferences and registers this activity as
 * click listener on seven of them. onPreferenceClick then dispatches by key to dialogs or
 * activities. The dialog callbacks (HomePathCallback, TsPercentCallback, CacheClearListener)
 * report back through the package-private summary setters and cacheClearPref.
 * LocaleManager.updateLocale is given this activity as its Action, and run relaunches the screen.
 */
package it.medieval.dualfm_xt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import it.medieval.dualfm_xt.util.FileUtils;
import it.medieval.library.vfs.Path;
import it.medieval.library.vfs.local.LocalFileSystem;

public final class ASettings extends PreferenceActivity implements Preference.OnPreferenceClickListener, Action {
	
	private LocaleManager localeManager;
	
	/**
	 * Package-private so that CacheClearListener can disable it once clearing starts.
	 */
	Preference cacheClearPref;
	private Preference aboutPref;
	private Preference localHomePref;
	private Preference remoteHomePref;
	private Preference chooseLangPref;
	
	private Preference tsPercentPref;
	
	private Preference purchasePref;
	
	//=========================================================================
	// INTERNAL METHODS
	//=========================================================================
	
	final void setLocalSummary(CharSequence text) {
		this.localHomePref.setSummary(text);
	}
	
	final void updateTsPercentSummary() {
		// Stored as a fraction: 0.8 is shown as "80.0%".
		this.tsPercentPref.setSummary(String.format("%3.1f%%", AppPrefs.getUiTsPerc() * 100f));
	}
	
	final void setRemoteSummary(CharSequence text) {
		this.remoteHomePref.setSummary(text);
	}
	
	//=========================================================================
	// EXTERNAL METHODS
	//=========================================================================
	
	@Override
	public final boolean onPreferenceClick(Preference pref) {
		// The literal goes first, so a preference without a key yields false rather than a
		// NullPointerException.
		final boolean isLocalHome = "fsys_lhome".equals(pref.getKey());
		final boolean isRemoteHome = "fsys_rhome".equals(pref.getKey());
		final boolean result;
		
		if (isLocalHome || isRemoteHome) {
			result = true;
			
			// The chooser browses the local file system for both homes, starting at the stored
			// path, and the callback saves the pick under k and updates the matching summary.
			final String k = isLocalHome ? "home_local" : "home_remote";
			final String hidden = isLocalHome ? "fsys_lhidden" : "fsys_rhidden";
			ChooserDialog.showDialog(
					this, 
					R.string.cfg_fsys_bhome_title, 
					R.drawable.path_home, 
					LocalFileSystem.getInstance(), new Path(AppPrefs.getStringOrDefault(k)), 
					hidden,
					false, 
					new HomePathCallback(this, k, isLocalHome, isRemoteHome));
			
		} else if ("cache_clear".equals(pref.getKey())) {
			result = true;
			
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setNegativeButton(R.string.common_cancel, null);
            // Only OK acts, through CacheClearListener; Cancel just closes the dialog.
            b.setPositiveButton(R.string.common_ok, new CacheClearListener(this));
            b.setIcon(R.drawable.mbox_warn);
            b.setTitle(R.string.cfg_cache_clear_title);
            b.setMessage(R.string.cfg_cache_clear_message);
            b.show();
			
		} else {
			if ("ui_tsperc".equals(pref.getKey())) {
				result = true;
				PercentageDialog.show(this, AppPrefs.getUiTsPerc(), new TsPercentCallback(this));
				
			} else if ("choose_lang".equals(pref.getKey())) {
				result = true;
				Intent intent = new Intent(this, ALanguage.class);
				// Launched for a result; onActivityResult reloads the locale when request code 1
				// comes back with RESULT_OK.
				FileUtils.startActivityForResultSafely(this, intent);
				
			} else if ("purchase".equals(pref.getKey())) {
				result = true;
				SpotDialog.show(this);
				
			} else if ("about".equals(pref.getKey())) {
				result = true;
				Intent intent = new Intent(this, AAbout.class);
				FileUtils.startActivitySafely(this, intent);
				
			} else {
				// Unhandled preferences fall back to the default click handling.
				result = false;
			}
		}
		return result;
	}

	@Override
	protected final void onActivityResult(int requestCode, int returnCode, Intent data) {
		super.onActivityResult(requestCode, returnCode, data);
		
		switch (requestCode) {
			case 1: {
				if (returnCode == Activity.RESULT_OK) {
					
					// language ok, update the locale manager with the new language
					this.localeManager.updateLocale(this, this);
				}
				break;
			}
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.localeManager.updateLocale(this, this);
	}
	
	@Override
	protected final void onCreate(Bundle state) {
		super.onCreate(state);
		AppResources.init(this);
		AppPrefs.init(this);
		
		// create the locale manager
		this.localeManager = new LocaleManager(this);
		
		setContentView(R.layout.settings);
		addPreferencesFromResource(R.xml.settings);
		setTitle(getResources().getString(R.string.settings_title));
		
		this.tsPercentPref = findPreference("ui_tsperc");
		this.tsPercentPref.setOnPreferenceClickListener(this);
		
		this.cacheClearPref = findPreference("cache_clear");
		this.cacheClearPref.setOnPreferenceClickListener(this);
		
		this.localHomePref = findPreference("fsys_lhome");
		this.remoteHomePref = findPreference("fsys_rhome");
		
		this.localHomePref.setOnPreferenceClickListener(this);
		this.remoteHomePref.setOnPreferenceClickListener(this);
		
		this.chooseLangPref = findPreference("choose_lang");
		this.chooseLangPref.setOnPreferenceClickListener(this);
		
		this.purchasePref = findPreference("purchase");
		this.purchasePref.setOnPreferenceClickListener(this);
		
		this.aboutPref = findPreference("about");
		this.aboutPref.setOnPreferenceClickListener(this);
		
		// Summaries show the stored values at startup; later edits update them through the
		// callbacks.
		setLocalSummary(AppPrefs.getStringOrDefault("home_local"));
		setRemoteSummary(AppPrefs.getStringOrDefault("home_remote"));
		updateTsPercentSummary();
		
		// These two options stay listed but are disabled on such versions.
		if (AndroidVersion.isAtLeast11()) {
			findPreference("ui_smallmmenu").setEnabled(false);
			findPreference("ui_smallcmenu").setEnabled(false);
		}
	}
	
	@Override
	protected final void onResume() {
		super.onResume();
		this.localeManager.updateLocale(this, this);
	}

	@Override
	public final void run() {
		// Relaunching with the same intent gives a new instance whose resources load with the new
		// locale.
		FileUtils.startActivitySafely(this, getIntent());
		finish(); // restarts the activity
	}
}
