/*
 * Feeds ALanguage's grid. Cells map one to one to LocaleManager positions, each item is the Locale
 * at that position, and its id is the position. getView inflates or reuses a language_item layout
 * and sets the flag by position. It tints the flag when its locale is the current one, tags the
 * button with the locale and sets the activity as click listener. It then writes the language's
 * name in that language itself.
 */
package it.medieval.dualfm_xt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

final class LanguageAdapter extends BaseAdapter {
	/**
	 * The activity set as click listener on every flag button.
	 */
	final ALanguage language;
	private final Context context;
	
	// ctor
	public LanguageAdapter(ALanguage language, Context context) {
		super();
		
		this.language = language;
		this.context = context;
	}

	@Override
	public final int getCount() {
		// One cell per locale known to LocaleManager; a null locale entry is shown as "(auto)".
		return LocaleManager.getLocaleCount();
	}
	
	@Override
	public final Object getItem(int position) {
		return LocaleManager.getLocale(position);
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final LinearLayout result;
		if (convertView instanceof ImageButton) {
			result = (LinearLayout)convertView;
		} else {
			LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			result = (LinearLayout)inflater.inflate(R.layout.language_item, null, false);
		}
		Locale locale = (Locale)getItem(position);
		
		// set flag
		ImageButton button = (ImageButton)result.findViewById(R.id.language_item_button);
		button.setImageResource(LocaleManager.getFlagResource(position));
		// Identity comparison: a cell is highlighted only when getCurrentLocale returns this same
		// Locale object, or both are null for the automatic cell.
		if (locale == LocaleManager.getCurrentLocale()) {
			button.setColorFilter(0xFFAAEEAA, ALanguage.selectedFilterMode);
		} else {
			button.setColorFilter(0, ALanguage.unselectedFilterMode);
		}
		button.setOnClickListener(language);
		// ALanguage.onClick reads this tag back as the user's choice.
		button.setTag(locale);
		
		// set name
		TextView textView = (TextView)result.findViewById(R.id.language_item_name);
		if (locale != null) {
			// Named in its own language, e.g. Locale.ITALIAN gives "italiano", capitalized below
			// to "Italiano".
			String name = locale.getDisplayLanguage(locale);
			
			// Null or single-character names are shown unchanged, without capitalizing.
			if (name != null && name.length() > 1) {
				name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
				
				if ("zh".equals(locale.getLanguage())) {
					// append the script variant to the chinese name
					String country = locale.getCountry();
					if (country == null || country.length() == 0) {
						name += "(繁體)";
					} else {
						name += "(簡体)";
					}
				}
			}
			
			textView.setText(name);
			
		} else {
			textView.setText("(auto)");
		}
		
		return result;
	}
}
