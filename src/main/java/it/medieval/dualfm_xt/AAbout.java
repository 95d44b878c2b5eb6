/*
 * Shows the About screen. onCreate initializes app resources and preferences, creates a
 * LocaleManager, fills the top text with credits for the app locale, and fills the bottom text
 * with an HTML licence notice whose link can be tapped. onResume and configuration changes reapply
 * the locale through that same LocaleManager, so onCreate must have run before them.
 */
package it.medieval.dualfm_xt;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.util.Locale;

public final class AAbout extends SafeActivity {
	private LocaleManager localeManager;
	
	private TextView topText;
	
	// ctor
	public AAbout() { }
	
	@Override
	protected final void onCreate(Bundle state) {
		super.onCreate(state);
		AppResources.init(this);
		AppPrefs.init(this);
		
		// create the locale manager
		this.localeManager = new LocaleManager(this);
		
		setContentView(R.layout.about);
		
		topText = (TextView)findViewById(R.id.about_id_top_text);
		
		// set credits
		Locale appLocale = LocaleManager.getAppLocale(this);
		String creditsString = LocaleManager.getCredits(appLocale);
		// Credits are set only when both the view and credits for the locale exist, otherwise the
		// layout's own text stays.
		if (topText != null && creditsString != null) {
			topText.setText(creditsString);
		}
		
		// setup
		TextView bottomText = (TextView)findViewById(R.id.about_id_bottom_text);
		// Without LinkMovementMethod the anchor from Html.fromHtml would be drawn but would not
		// respond to taps.
		bottomText.setMovementMethod(LinkMovementMethod.getInstance());
		bottomText.setText(Html.fromHtml(
				"By installing and using this software, "
				+ "you agree to be bound by the terms of this "
				+ "<a href=\"http://www.developer.example/freeware-eula/menu-id-130.html\">"
				+ "freeware license (online)</a>."));
	}
	
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.localeManager.updateLocale(this, null);
	}
	
	@Override
	protected final void onResume() {
		super.onResume();
		this.localeManager.updateLocale(this, null);
	}
}
