/*
 * Holds an ordered list of sort keys and a mix flag, and can rebuild itself from a named
 * preferences file. load reads a key count under num, then for each index i a field ordinal under
 * f+i and a direction under a+i. It falls back to defaults when the context or name is null or num
 * is absent. The constructor and getSortKeys both copy the array, so a config never shares its
 * array with callers. toString encodes the flag and the keys as a compact comma-separated string.
 */
package it.medieval.dualfm_xt;

import android.content.Context;
import android.content.SharedPreferences;

/******************************************************************************
 * Sort configuration: a list of sort keys and a mix flag.                    *
 ******************************************************************************/
public final class SortConfig
{
  /****************************************************************************
   * Array of sort keys.                                                        *
   ****************************************************************************/
  private final SortKey[] sortKeys;

  /****************************************************************************
   * The mix flag, stored as "mix".                                             *
   ****************************************************************************/
  private final boolean mixed;
  
  /****************************************************************************
   * Creates an immutable sort config.                                          *
   ****************************************************************************/
  public SortConfig(SortKey[] sortKeys, boolean mixed)
  {
    // A null array gives an empty config instead of an exception. The copy means later changes to
    // the caller's array do not reach this config.
    this.sortKeys = new SortKey[sortKeys != null ? sortKeys.length : 0];
    this.mixed = mixed;
    if (this.sortKeys.length > 0)
      {
        System.arraycopy(sortKeys, 0, this.sortKeys, 0, this.sortKeys.length);
      }
  }
 
  /****************************************************************************
   * Loads the sort keys from the named preferences file or returns the       *
   * default sort config if not found.                                        *
   ****************************************************************************/
  public static final SortConfig load(Context context, String prefsName)
  {
    SharedPreferences sharedPreferences;
    SortKey[]         keys;
    SortField[]       fields;
    SortConfig        sortConfig;
    int               index;
    int               field;
    boolean           mixed;
    
    // The conditions short-circuit, so getSharedPreferences runs only with a non-null context and
    // name. A missing num reads as -1 and selects the defaults.
    if (context == null ||
        prefsName == null ||
        (index = (sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)).getInt("num", -1)) < 0)
      {
        sortConfig = defaults();
      }
    else
      {
        mixed = sharedPreferences.getBoolean("mix", false);
        fields = SortField.values();
        // A stored num of 0 gives an empty key array, not the defaults.
        keys = new SortKey[index];
        for (int i = 0; i < index; i++)
          {
            // Each ordinal indexes SortField.values() directly, so it must lie in 0..4. A missing
            // f entry reads 0 (Type) and a missing a entry reads true. For example, f0 = 1 with a0
            // = false yields Name descending.
            field = sharedPreferences.getInt("f" + Integer.toString(i), 0);
            keys[i] = new SortKey(fields[field], sharedPreferences.getBoolean("a" + Integer.toString(i), true));
          }
        sortConfig = new SortConfig(keys, mixed);
      }
    return sortConfig;
  }

  /****************************************************************************
   * Returns the default sort config.                                         *
   ****************************************************************************/
  public static final SortConfig defaults()
  {
    // Sorts by Name ascending, with the mix flag off.
    return new SortConfig(new SortKey[] { new SortKey(SortField.Name, true) },
                          false);
  }

  /****************************************************************************
   * Returns a copy of the sort keys array.                                   *
   ****************************************************************************/
  public final SortKey[] getSortKeys()
  {
    // Only the array is copied and the SortKey objects are shared. Their fields are final, so the
    // elements cannot change through the copy.
    return sortKeys.clone();
  }

  /****************************************************************************
   * Returns the mix flag.                                                    *
   ****************************************************************************/
  public final boolean isMixed()
  {
    return mixed;
  }
  
  /****************************************************************************
   * The string representation of the mix flag and the sort keys.             *
   ****************************************************************************/
  @Override
  public final String toString()
  {
    // For example, defaults() prints f,a1: f for the mix flag off, then a for ascending and 1 for
    // the ordinal of Name. Null keys are skipped.
    StringBuilder buffer = new StringBuilder(mixed ? "t" : "f");
    if (sortKeys != null)
      {
        for (SortKey key : sortKeys)
          {
            if (key != null)
              {
                buffer.append(',');
                buffer.append(key.ascending ? 'a' : 'd');
                buffer.append(key.field.ordinal());
              }
          }
      }
    return buffer.toString();
  }
}
