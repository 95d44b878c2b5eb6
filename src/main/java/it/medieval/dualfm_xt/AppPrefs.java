/*
 * Reads and writes the app's settings in one private preferences file, which init opens and keeps
 * in a static atomic reference that every method shares. init must succeed first. Until it does,
 * the getters return their built-in defaults and the writers return false, because every
 * preference access sits in a try block that swallows any Throwable. Each writer gets an Editor,
 * applies its changes and returns the result of commit. setLocale and getLocale work as a pair:
 * the stored language count lets getLocale drop a saved locale once LocaleManager.getLocaleCount()
 * no longer matches it.
 */
package it.medieval.dualfm_xt;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import it.medieval.dualfm_xt.util.FileUtils;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/************************************************************************************************
 * AppPrefs reads and writes the application preferences through a shared preferences          *
 * instance held in an atomic reference.                                                        *
 ************************************************************************************************/
public final class AppPrefs
{
  /**********************************************************************************************
   * Preferences shared instance.                                                               *
   **********************************************************************************************/
  private static final AtomicReference<SharedPreferences> prefs = new AtomicReference<SharedPreferences>();
  
  /**********************************************************************************************
   * Initializes the preferences using an android context.                                      *
   **********************************************************************************************/
  public static final void init(Context context)
  {
    SharedPreferences sharedPreferences;
    
    // Only a call that finds the reference empty opens the file; any later call keeps the instance
    // already stored.
    if (prefs.get() == null)
      {
        try
          {
            // A null context, or any failure while opening, is swallowed and leaves the reference
            // empty, so every later call falls back to defaults until init succeeds.
            sharedPreferences = context.getApplicationContext().getSharedPreferences("it.medieval.dualfm_xt_preferences", Context.MODE_PRIVATE);
            
            // Store the new SharedPreferences instance in the atomic reference.
            prefs.set(sharedPreferences);
          }
        catch (Throwable thr)
          {
          }
      }
  }
  
  /**********************************************************************************************
   * Gets the cache_sys parameter.                                                              *
   **********************************************************************************************/
  public static final boolean isCacheSys()
  {
    SharedPreferences sharedPreferences;
    // Defaults to true before init and when cache_sys is absent. A value stored under another type
    // makes getBoolean throw ClassCastException, and the catch also leaves true.
    boolean booleanValue = true;
    
    if ((sharedPreferences = prefs.get()) != null)
      {
        try
          {
            booleanValue = sharedPreferences.getBoolean("cache_sys", true);
          }
        catch (Throwable thr)
          {
          }
      }
    return booleanValue;
  }
  
  /**********************************************************************************************
   * Sets the ui_tsperc parameter.                                                              *
   **********************************************************************************************/
  public static final boolean setTsPerc(float value)
  {
    SharedPreferences sharedPreferences;
    Editor            editor;
    boolean           booleanValue = false;

    try
      {
        // Before init, prefs.get() is null, so edit() throws inside the try and false is returned.
        if ((editor = (sharedPreferences = prefs.get()).edit()) != null)
          {
            // getUiTsPerc reads this key back and defaults to 0.8f.
            editor.putFloat("ui_tsperc", value);
            // commit writes synchronously and returns true only when the change reached storage;
            // that result is what the method returns.
            booleanValue = editor.commit();
          }
      }
    catch (Throwable thr)
      {
      }
    return booleanValue;
  }
  
  /**********************************************************************************************
   * Gets a boolean preference.                                                                 *
   **********************************************************************************************/
  public static final boolean getBooleanPref(String prefName)
  {
    SharedPreferences sharedPreferences;
    // Any missing or non-boolean name yields true, so a caller cannot tell a stored true from an
    // absent key.
    boolean booleanValue = true;
    
    if ((sharedPreferences = prefs.get()) != null)
      {
        try
          {
            booleanValue = sharedPreferences.getBoolean(prefName, true);
          }
        catch (Throwable thr)
          {
          }
      }
    return booleanValue;
  }
  
  /**********************************************************************************************
   * Set string pref value and remove if value is null.                                         *
   **********************************************************************************************/
  public static final boolean putString(String prefName, String string)
  {
    SharedPreferences sharedPreferences;
    Editor            editor;
    boolean           booleanValue = false;
    
    try
      {
        sharedPreferences = prefs.get();
        
        // Before init, sharedPreferences is null and this call throws, so the method returns
        // false.
        if ((editor = sharedPreferences.edit()) != null)
          {
            // A null string removes the key, so a later getString returns null for it, just as if
            // it had never been set.
            if (string != null)
              {
                editor.putString(prefName, string);
              }
            else
              {
                editor.remove(prefName);
              }
            booleanValue = editor.commit();
          }
      }
    catch (Throwable thr)
      {
      }
    return booleanValue;
  }
  
  /**********************************************************************************************
   * Sets the locale preference.                                                                *
   **********************************************************************************************/
  public static final boolean setLocale(Locale locale)
  {
    SharedPreferences sharedPreferences;
    Editor            editor;
    boolean           booleanValue = false;
    
    // A null locale writes nothing and returns false.
    if (locale != null)
      {
        try
          {
            if ((editor = (sharedPreferences = prefs.get()).edit()) != null)
              {
                // The locale is stored through Locale.toString, for example Locale.ITALY is stored
                // as it_IT, and getLocale hands this text to LocaleManager.parseLocale.
                editor.putString("locale", locale.toString());
                // The current language count goes into the same commit as the locale, so each
                // saved locale carries the count it was chosen under, which getLocale compares
                // later.
                editor.putInt("lang_count", LocaleManager.getLocaleCount());
                booleanValue = editor.commit();
              }
          }
        catch (Throwable thr)
          {
          }
      }
    return booleanValue;
  }
  
  /**********************************************************************************************
   * Sets the spot_message flag.                                                                *
   **********************************************************************************************/
  public static final boolean setSpotMessage(boolean bool)
  {
    SharedPreferences sharedPreferences;
    Editor            editor;
    boolean           booleanValue = false;
    
    try
      {
        if ((editor = (sharedPreferences = prefs.get()).edit()) != null)
          {
            // isSpotMessage reads this key back and defaults to false.
            editor.putBoolean("spot_message", bool);
            booleanValue = editor.commit();
          }
      }
    catch (Throwable thr)
      {
      }
    return booleanValue;
  }
  
  /**********************************************************************************************
   * Gets the cache_size preference (in megabytes) converted to bytes.                          *
   **********************************************************************************************/
  public static final long getCacheSize()
  {
    SharedPreferences sharedPreferences;
    // Stays 0 when the stored text is not a whole number or the key holds another type, since the
    // throw is caught and this value is kept.
    long              longValue = 0L;
    
    try
      {
        sharedPreferences = prefs.get();
        // The text is in megabytes, and shifting left by 20 multiplies by 1048576, so the default
        // 128 gives 134217728 bytes. The default is also used before init, when sharedPreferences
        // is null.
        longValue = Long.parseLong(sharedPreferences != null ? sharedPreferences.getString("cache_size", "128") : "128") << 20;
      }
    catch (Throwable thr)
      {
      }
    return longValue;
  }
  
  /**********************************************************************************************
   * Gets the value for the specified preference and defaults to null.                          *
   **********************************************************************************************/
  public static final String getString(String prefName)
  {
    String string = null;
    
    try
      {
        // Before init the value is null, the call throws inside the try, and null is
        // returned.
        string = prefs.get().getString(prefName, null);
      }
    catch (Throwable thr)
      {
      }
    // A key stored under a non-string type also ends up as null here, because getString throws
    // ClassCastException for it.
    return string;
  }
  
  /**********************************************************************************************
   * Saves a string pref value, removing it if string is null.                                  *
   **********************************************************************************************/
  public static final boolean saveString(String prefName, String string)
  {
    // Gives the same result as putString: true only when the commit succeeded.
    return putString(prefName, string);
  }
  
  /**********************************************************************************************
   * Gets the fsys_llast or fsys_rlast flag for the left or right pane.                         *
   **********************************************************************************************/
  public static final boolean getFsysLast(boolean left)
  {
    SharedPreferences sharedPreferences;
    boolean           booleanValue = false;
    
    try
      {
        if ((sharedPreferences = prefs.get()) != null)
          {
            // The left pane reads fsys_llast and the right one fsys_rlast. Either returns false
            // when absent or before init.
            booleanValue = sharedPreferences.getBoolean(left ? "fsys_llast" : "fsys_rlast", false);
          }
      }
    catch (Throwable thr)
      {
      }
    return booleanValue;
  }
 
  /**********************************************************************************************
   * Gets the value for the specified preference, or the default storage path if the value is   *
   * missing or not accepted by FileUtils.fileExists.                                           *
   **********************************************************************************************/
  public static final String getStringOrDefault(String prefName)
  {
    String value;
    
    // The || short-circuits, so fileExists runs only on a non-null value. The fallback storage
    // path is returned without being checked itself.
    if ((value = getString(prefName)) == null ||
        !FileUtils.fileExists(value))
      {
        value = FileOpener.getStoragePath();
      }
    return value;
  }
  
  /**********************************************************************************************
   * Read current locale selection. If number of languages has changed from when user used the  *
   * app last time, reset current locale.                                                       *
   **********************************************************************************************/
  public static final Locale getLocale()
  {
    SharedPreferences sharedPreferences;
    Locale            localeObject = null;
    String            string;
    
    try
      {
        // With no lang_count stored, the default 2 is compared. On a first run where
        // getLocaleCount() is 2, the read path runs, finds no locale and returns null. Before
        // init, prefs.get() is null, the call throws and null is returned.
        if ((sharedPreferences = prefs.get()).getInt("lang_count", 2) != LocaleManager.getLocaleCount())
          {
            // Clearing happens only when one of the keys exists, so nothing is committed when no
            // locale was ever saved.
            if (sharedPreferences.contains("locale") ||
                sharedPreferences.contains("lang_count"))
              {
                // For example, a stored lang_count of 3 against a current count of 4 removes both
                // keys. This branch returns null even when a locale was stored, so the saved
                // choice is reset.
                clearLocale();
              }
          }
        else
          {
            string = sharedPreferences.getString("locale", null);
            // Null when no locale is stored; otherwise the stored text is handed to
            // LocaleManager.parseLocale.
            localeObject = string != null ? LocaleManager.parseLocale(string) : null;
          }
      }
    catch (Throwable thr)
      {
      }
    return localeObject;
  }
  
  /**********************************************************************************************
   * Save string pref value or remove preference if value is null.                              *
   **********************************************************************************************/
  public static final boolean saveOrRemoveString(String prefName, String string)
  {
    SharedPreferences sharedPreferences;
    Editor            editor;
    boolean           booleanValue = false;
    
    try
      {
        // Works like putString: it puts a non-null string, removes the key for null, then runs one
        // commit and returns its result. Before init, the null reference makes edit() throw, and
        // false is returned.
        sharedPreferences = prefs.get();
        
        if ((editor = sharedPreferences.edit()) != null)
          {
            if (string != null)
              {
                editor.putString(prefName, string);
              }
            else
              {
                editor.remove(prefName);
              }
            booleanValue = editor.commit();
          }
      }
    catch (Throwable thr)
      {
      }
    return booleanValue;
  }
  
  /**********************************************************************************************
   * Returns the preference value or null if the preference doesn't exist.                      *
   **********************************************************************************************/
  public static final String getStringOrNull(String prefName)
  {
    SharedPreferences sharedPreferences;
    String            string = null;
    
    // Unlike getString, this checks the reference first, so before init it returns null without
    // going through an exception.
    if ((sharedPreferences = prefs.get()) != null)
      {
      try
        {
          string = sharedPreferences.getString(prefName, null);
        }
      catch (Throwable thr)
        {
        }
      }
    return string;
  }
  
  /**********************************************************************************************
   * Clears any locale preference.                                                              *
   **********************************************************************************************/
  public static final boolean clearLocale()
  {
    SharedPreferences  sharedPreferences;
    Editor             editor;
    boolean            booleanValue = false;
    
    try
      {
        if ((editor = (sharedPreferences = prefs.get()).edit()) != null)
          {
            // Both keys are removed in one commit, so the locale and its count are dropped
            // together. Removing keys that are absent still commits and can return true.
            editor.remove("locale");
            editor.remove("lang_count");
            booleanValue = editor.commit();
          }
      }
    catch (Throwable thr)
      {
      }
    return booleanValue;
  }
  
  /**********************************************************************************************
   * Gets the spot_message flag.                                                                *
   **********************************************************************************************/
  public static final boolean isSpotMessage()
  {
    SharedPreferences sharedPreferences;
    // Defaults to false before init, when the key is absent or when it holds another type.
    boolean           booleanValue = false;
    
    if ((sharedPreferences = prefs.get()) != null)
      {
        try
          {
            booleanValue = sharedPreferences.getBoolean("spot_message", false);
          }
        catch (Throwable thr)
          {
          }
      }
    return booleanValue;
  }
  
  /**********************************************************************************************
   * Gets the ui_smex parameter.                                                                *
   **********************************************************************************************/
  public static final boolean isUiSmex()
  {
    SharedPreferences sharedPreferences;
    // Defaults to true in the same three cases as isCacheSys.
    boolean           booleanValue = true;
    
    if ((sharedPreferences = prefs.get()) != null)
      {
        try
          {
            booleanValue = sharedPreferences.getBoolean("ui_smex", true);
          }
        catch (Throwable thr)
          {
          }
      }
    return booleanValue;
  }
  
  /**********************************************************************************************
   * Gets the ui_mmenu parameter.                                                               *
   **********************************************************************************************/
  public static final boolean isUiMmenu()
  {
    SharedPreferences sharedPreferences;
    // Defaults to false before init, when ui_mmenu is absent or when it is not a boolean.
    boolean           booleanValue = false;
    
    if ((sharedPreferences = prefs.get()) != null)
      {
        try
          {
            booleanValue = sharedPreferences.getBoolean("ui_mmenu", false);
          }
        catch (Throwable thr)
          {
          }
      }
    return booleanValue;
  }
  
  /**********************************************************************************************
   * Gets the ui_omenu parameter.                                                               *
   **********************************************************************************************/
  public static final boolean isUiOmenu()
  {
    SharedPreferences sharedPreferences;
    // Defaults to false, as in isUiMmenu.
    boolean           booleanValue = false;
    
    if ((sharedPreferences = prefs.get()) != null)
      {
        try
          {
            booleanValue = sharedPreferences.getBoolean("ui_omenu", false);
          }
        catch (Throwable thr)
          {
          }
      }
    return booleanValue;
  }
  
  /**********************************************************************************************
   * Gets the ui_tshort parameter.                                                              *
   **********************************************************************************************/
  public static final boolean isUiTshort()
  {
    SharedPreferences sharedPreferences;
    // Defaults to true, as in isUiSmex.
    boolean           booleanValue = true;
    
    if ((sharedPreferences = prefs.get()) != null)
      {
        try
          {
            booleanValue = sharedPreferences.getBoolean("ui_tshort", true);
          }
        catch (Throwable thr)
          {
          }
      }
    return booleanValue;
  }
  
  /**********************************************************************************************
   * Gets the ui_tsperc parameter.                                                              *
   **********************************************************************************************/
  public static final float getUiTsPerc()
  {
    SharedPreferences sharedPreferences;
    // 0.8f is returned before init, when ui_tsperc is absent or when getFloat throws because the
    // key holds another type. setTsPerc stores the value read here.
    float             floatValue = 0.8f;
    
    if ((sharedPreferences = prefs.get()) != null)
      {
        try
          {
            floatValue = sharedPreferences.getFloat("ui_tsperc", 0.8f);
          }
        catch (Throwable thr)
          {
          }
      }
    return floatValue;
  }
  
  /**********************************************************************************************
   * Gets the ui_dontce parameter.                                                              *
   **********************************************************************************************/
  public static final boolean isUiDontce()
  {
    SharedPreferences sharedPreferences;
    // Defaults to false whenever the value cannot be read.
    boolean           booleanValue = false;
    
    if ((sharedPreferences = prefs.get()) != null)
      {
        try
          {
            booleanValue = sharedPreferences.getBoolean("ui_dontce", false);
          }
        catch (Throwable thr)
          {
          }
      }
    return booleanValue;
  }
  
  /**********************************************************************************************
   * Gets the ui_smallbook parameter.                                                           *
   **********************************************************************************************/
  public static final boolean isUiSmallbook()
  {
    SharedPreferences sharedPreferences;
    // Defaults to false whenever the value cannot be read.
    boolean           booleanValue = false;
    
    if ((sharedPreferences = prefs.get()) != null)
      {
        try
          {
            booleanValue = sharedPreferences.getBoolean("ui_smallbook", false);
          }
        catch (Throwable thr)
          {
          }
      }
    return booleanValue;
  }
  
  /**********************************************************************************************
   * Gets the ui_smallmmenu parameter.                                                          *
   **********************************************************************************************/
  public static final boolean isUiSmallmmenu()
  {
    SharedPreferences sharedPreferences;
    boolean           booleanValue = true;
    
    // When AndroidVersion.isAtLeast11() is true, the stored value is never read and false is
    // returned, overriding the true default used otherwise.
    if (AndroidVersion.isAtLeast11())
      {
        booleanValue = false;
      }
    else
      {
        if ((sharedPreferences = prefs.get()) != null)
          {
            try
              {
                booleanValue = sharedPreferences.getBoolean("ui_smallmmenu", true);
              }
            catch (Throwable thr)
              {
              }
          }
      }
    return booleanValue;
  }
  
  /**********************************************************************************************
   * Gets the ui_smallcmenu parameter.                                                          *
   **********************************************************************************************/
  public static final boolean isUiSmallcmenu()
  {
    SharedPreferences sharedPreferences;
    boolean           booleanValue = false;
    
    // As in isUiSmallmmenu, the stored value is ignored when AndroidVersion.isAtLeast11() is true.
    if (AndroidVersion.isAtLeast11())
      {
        booleanValue = false;
      }
    else
      {
        if ((sharedPreferences = prefs.get()) != null)
          {
            try
              {
                booleanValue = sharedPreferences.getBoolean("ui_smallcmenu", false);
              }
            catch (Throwable thr)
              {
              }
          }
      }
    return booleanValue;
  }
  
  /**********************************************************************************************
   * Gets the power_lock parameter.                                                             *
   **********************************************************************************************/
  public static final boolean isPowerLock()
  {
    SharedPreferences sharedPreferences;
    // Defaults to true before init, when power_lock is absent or when it is not a boolean.
    boolean           booleanValue = true;
    
    if ((sharedPreferences = prefs.get()) != null)
      {
        try
          {
            booleanValue = sharedPreferences.getBoolean("power_lock", true);
          }
        catch (Throwable thr)
          {
          }
      }
    return booleanValue;
  }
  
  /**********************************************************************************************
   * Gets the power_wake parameter.                                                             *
   **********************************************************************************************/
  public static final boolean isPowerWake()
  {
    SharedPreferences sharedPreferences;
    // Defaults to true in the same cases as isPowerLock.
    boolean           booleanValue = true;
    
    if ((sharedPreferences = prefs.get()) != null)
      {
        try
          {
            booleanValue = sharedPreferences.getBoolean("power_wake", true);
          }
        catch (Throwable thr)
          {
          }
      }
    return booleanValue;
  }
}
