package it.medieval.dualfm_xt;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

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
			setCurrentLocale(CURR_LOCALE);
			applyLocale(context, CURR_LOCALE);
		}
		// Remembers the locale the context actually ended up with, for comparison in updateLocale.
		this.locale = getAppLocale(context);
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
			Locale CURR_LOCALE = getCurrentLocale();
			// With no explicit choice, the system locale is requested.
			if (CURR_LOCALE == null) {
				CURR_LOCALE = getSystemLocale();
			}
			final Locale CONT_LOCALE = getAppLocale(context);
			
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
				if (getCurrentLocale() != null) {
					setDefaultLocale(CURR_LOCALE);
				}
			}
			else
			{
				//------------------------
				// Apply new requested
				// configuration
				//------------------------
				applyLocale(context, CURR_LOCALE);
				
				// action runs after the new locale is applied. Its failures are ignored so the
				// remembered locale is still updated.
				if (action != null) {
					try {
						action.run();
					}
					catch (Throwable thr) {
					}
				}
				
				this.locale = getAppLocale(context);
				
				changed = true;
			}
		}
		// True only when a new locale was applied.
		return changed;
	}

	/**
	 * Supported locales with flag icon and credits; the first entry has no locale.
	 */
	private static final LocaleEntry[] LOCALES = new LocaleEntry[] {
		
		new LocaleEntry(null, R.drawable.flag_xx, null),

		new LocaleEntry(new Locale("en"), R.drawable.flag_en, null),
		new LocaleEntry(new Locale("it"), R.drawable.flag_it, "Widget: Marco Bianchi (www.widget-author.example)"),
		new LocaleEntry(new Locale("fr"), R.drawable.flag_fr, "Translator: Anne Martin (www.translations.example)"),
		new LocaleEntry(new Locale("es"), R.drawable.flag_es, "Translator: Pablo Garcia (translator.es@mail.example)"),
		new LocaleEntry(new Locale("ru"), R.drawable.flag_ru, "Translator: Ivan Petrov (http://cv.translator-ru.example)"),
		new LocaleEntry(new Locale("de"), R.drawable.flag_de, "Translation by http://www.translations.example/"),

		new LocaleEntry(new Locale("pt"), R.drawable.flag_pt, "Translator: Joao Silva (translator.pt@mail.example)"),
		new LocaleEntry(new Locale("zh", "CN"), R.drawable.flag_zh_cn, "Translator: Mei Chen (translator.zh@mail.example)"),				
		new LocaleEntry(new Locale("pl"), R.drawable.flag_pl, null),
		new LocaleEntry(new Locale("nl"), R.drawable.flag_nl, "Translator: Pieter Jansen (translator.nl@mail.example)"),
		new LocaleEntry(new Locale("zh"), R.drawable.flag_zh_tw, "Translator: Mei Chen (translator.zh@mail.example)"),	

		new LocaleEntry(new Locale("el"), R.drawable.flag_el, "Translator: Nikos Papadopoulos (translator.el@mail.example)"),	
		new LocaleEntry(new Locale("cs"), R.drawable.flag_cs, "Translator: Jan Novak (translator.cs@mail.example)"),
		new LocaleEntry(new Locale("tr"), R.drawable.flag_tr, "Translator: Mehmet Demir (translator.tr@mail.example)"),
		new LocaleEntry(new Locale("nb"), R.drawable.flag_nb, "Translator: Ola Nordmann (translator.nb@mail.example)"),
		new LocaleEntry(new Locale("sv"), R.drawable.flag_sv, "Translator: Erik Andersson (translator.sv@mail.example)"),
		
		new LocaleEntry(new Locale("ja"), R.drawable.flag_ja, "i18n: Yuki Tanaka (translator.ja@mail.example)"),
		new LocaleEntry(new Locale("hu"), R.drawable.flag_hu, "Translator: Anna Kovacs (translator.hu@mail.example)"),
		new LocaleEntry(new Locale("iw"), R.drawable.flag_iw, "Translator: David Levi (translator.iw@mail.example)"),
		new LocaleEntry(new Locale("ar"), R.drawable.flag_ar, "Translator: Omar Haddad (http://www.translator-ar.example)"),
		
		new LocaleEntry(new Locale("ko"), R.drawable.flag_ko, null),
	};

	private static final Locale DEFAULT_LOCALE = Locale.ENGLISH;

	/**
	 * Holds a normalized locale or null. While it is null, applyLocale leaves the JVM default
	 * locale alone.
	 */
	private static final AtomicReference<Locale> currentLocale = new AtomicReference<Locale>();

	/**
	 * GetFlagResource.
	 * 
	 * @param index		The locale index
	 * @return			The flag resource id
	 */
	public static final int getFlagResource(int index)
	{
		// An index out of range gives 0 instead of throwing.
		return ((index >= 0) && (index < LOCALES.length)) ? LOCALES[index].flagResource : 0;
	}
	
	/**
	 * GetCurrentLocale.
	 * 
	 * @return			The current locale
	 */
	public static final Locale getCurrentLocale()
	{
		return currentLocale.get();
	}
	
	/**
	 * GetAppLocale.
	 * 
	 * @param context		The context
	 * @return				The locale used by the application
	 */
	public static final Locale getAppLocale(final Context context)
	{
		try
		{
			if (context != null)
			{
				// Reports only supported locales. For example, "en" with country US becomes "en",
				// and an unsupported language becomes English. Any failure also gives English.
				return normalizeLocale(context.getApplicationContext().getResources().getConfiguration().locale);
			}
		}
		catch (Throwable mIgnore)
		{}
		
		return DEFAULT_LOCALE;
	}
	
	/**
	 * ParseLocale.
	 * 
	 * @param locale			The (encoded) locale string
	 * @return					The locale
	 */
	public static final Locale parseLocale(final String locale)
	{
		try
		{
			if (locale != null)
			{
				final String[] mElements;

				// Splits "lang_COUNTRY_variant". For example, "zh_CN" gives language zh and
				// country CN. Elements past the third are ignored.
				mElements = locale.split("_");
				if (mElements != null)
				{
					switch(mElements.length)
					{
						case 0:		
							// Input made only of underscores splits into no elements and yields
							// null.
							break;
						case 1:		
							return new Locale(mElements[0]);
						case 2:		
							return new Locale(mElements[0], mElements[1]);
						default:	
							return new Locale(mElements[0], mElements[1], mElements[2]);
					}
				}
			}
		}
		catch (Throwable mIgnore)
		{}
		
		return null;
	}
	
	/**
	 * ApplyLocale.
	 * 
	 * @param context		The context
	 * @param locale		The locale to apply
	 */
	public static final void applyLocale(final Context context, Locale locale)
	{
		final Locale mDstLocale;
		final Resources mResources;
		final Configuration mConfig;
		
		if (context != null)
		{
			if (locale == null)
			{
				// A null locale means following the device setting.
				locale = getSystemLocale();
			}
			
			// Unsupported locales are ignored entirely, and the configuration is left unchanged.
			if (findEntry(locale) != null)
			{
				if (getCurrentLocale() != null)
				{
					setDefaultLocale(locale);
				}				
				
				mResources = context.getApplicationContext().getResources();
				mDstLocale = normalizeLocale(locale);
				mConfig = new Configuration(mResources.getConfiguration());
				
				// The resources are updated only when the normalized locale actually changes.
				if (!mDstLocale.equals(normalizeLocale(mConfig.locale)))
				{					
					mConfig.locale = mDstLocale;
					mResources.updateConfiguration(mConfig, mResources.getDisplayMetrics());
				}
			}
		}
	}
	
	/**
	 * SetCurrentLocale.
	 * 
	 * @param locale		The current locale
	 */
	public static final void setCurrentLocale(final Locale locale)
	{
		currentLocale.set((locale != null) ? normalizeLocale(locale) : null);
	}
	
	/**
	 * SameLocale.
	 * 
	 * @param srcLocale		The source locale
	 * @param dstLocale		The destination locale
	 * @return				It the two locales are equals
	 */
	private static final boolean sameLocale(Locale srcLocale, Locale dstLocale)
	{
		boolean mCompareCountry;
		
		if ((srcLocale != null) && (dstLocale != null))
		{
			// Country is compared only when the first locale has a two-letter or longer country.
			// Otherwise "en" matches "en" with any country. The order of the arguments therefore
			// matters.
			mCompareCountry = (srcLocale != null) && 
				(srcLocale.getCountry() != null) && (srcLocale.getCountry().length() >= 2);
			
			return mCompareCountry ? ((srcLocale.getLanguage().equals(dstLocale.getLanguage())) &&
				(srcLocale.getCountry().equals(dstLocale.getCountry()))) :
				(srcLocale.getLanguage().equals(dstLocale.getLanguage()));
		}
		else
		{
			// Two nulls match, but null never matches a non-null locale.
			return (srcLocale == dstLocale);
		}
	}
	
	/**
	 * GetLocaleCount.
	 * 
	 * @return			The number of supported locales
	 */
	public static final int getLocaleCount()
	{
		return LOCALES.length;
	}
	
	/**
	 * GetCredits.
	 * 
	 * @param locale		The locale
	 * @return				The associated credits
	 */
	public static final String getCredits(final Locale locale)
	{
		final LocaleEntry mEntry;
		
		mEntry = findEntry(locale);
		return (mEntry != null) ? mEntry.credits : null;
	}
	
	/**
	 * GetLocale.
	 * 
	 * @param index				The locale index (see getLocaleCount)
	 * @return					The locale or null if index is out of range
	 */
	public static final Locale getLocale(final int index)
	{
		return ((index >= 0) && (index < LOCALES.length)) ? LOCALES[index].locale : null;
	}
	
	/**
	 * GetSystemLocale.
	 * 
	 * @return		The locale set by the device System
	 */
	public static final Locale getSystemLocale()
	{
		try
		{
			// The result is already normalized, so an unsupported device language gives English.
			return normalizeLocale(Resources.getSystem().getConfiguration().locale);
		}
		catch (Throwable mIgnore)
		{
			return DEFAULT_LOCALE;
		}
	}
	
	/**
	 * SetDefaultLocale.
	 * 
	 * @param locale		The new default locale
	 */
	public static final void setDefaultLocale(Locale locale)
	{
		if (locale == null)
		{
			locale = getSystemLocale();
		}
		
		final Locale mLocale;
		final Locale mSystemLocale;
		
		mLocale = normalizeLocale(locale);
		mSystemLocale = Resources.getSystem().getConfiguration().locale;
		// When the system locale matches, it is used as the default as given, keeping its country.
		// Otherwise the caller's locale is used as passed, not normalized.
		Locale.setDefault(sameLocale(mLocale, mSystemLocale) ? mSystemLocale : locale);
	}
	
	/**
	 * FindEntry.
	 * 
	 * @param locale			The locale
	 * @return					The entry or null
	 */
	private static final LocaleEntry findEntry(final Locale locale)
	{
		if (locale != null)
		{
			for (LocaleEntry mEntry: LOCALES)
			{
				if (sameLocale(mEntry.locale, locale))
				{
					return mEntry;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * NormalizeLocale.
	 * 
	 * @param locale		The locale to normalize
	 * @return				The main (normalized) locale
	 */
	private static final Locale normalizeLocale(Locale locale)
	{
		final LocaleEntry mEntry;

		if (locale != null)
		{
			mEntry = findEntry(locale);
			// An unsupported locale maps to English, never to null.
			return (mEntry != null) ? mEntry.locale : DEFAULT_LOCALE;			
		}
		else
		{
			return DEFAULT_LOCALE;
		}
	}
}
