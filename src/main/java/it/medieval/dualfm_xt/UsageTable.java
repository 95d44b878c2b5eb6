/*
 * Keeps use counts per key in a list sorted in UsageEntry order, most used first, and gives
 * callers a key's rank. parse rebuilds a table from the newline-separated text that toString
 * writes. touch records one use and moves the entry to its new rank. lookup reports ranks only
 * while the table is enabled, and a new table starts disabled.
 */
package it.medieval.dualfm_xt;

import java.util.ArrayList;
import java.util.Collections;

public final class UsageTable
{
   private final int flagBits;
   private final int startIndex;
   
   private final ArrayList<UsageEntry> entries = new ArrayList<UsageEntry>();
   private boolean enabled;

   public UsageTable()
   {
      // The default flag value, 2^18, is OR-ed into every enabled lookup result.
      this(262144);
   }
   
   private UsageTable(int flagBits)
   {
      this.startIndex = 0;
      this.flagBits = flagBits;
   }
   
   public static final UsageTable parse(String source, int flagBits)
   {
      final UsageTable table = new UsageTable(flagBits);
      
      if (source != null)
      {
         final String[] lines = source.split("\n");
         
         if (lines != null)
         {
            for (String line : lines)
            {
               final UsageEntry entry = UsageEntry.parse(line);
               
               if (entry != null)
                  table.entries.add(entry);
            }
         }
         
         // Unparsable lines are skipped. Duplicate keys are all kept, and indexOfKey later finds
         // only the first.
         Collections.sort(table.entries);
      }
      
      return table;
   }
   
   private final int indexOfKey(int key)
   {
      int index;
      
      for (index = 0; index < entries.size(); ++index)
         if (entries.get(index).key == key)
            return index;

      return -1;
   }
   
   public final int lookup(int key)
   {
      int index;
      
      if (!enabled)
         return startIndex;
      
      index = indexOfKey(key);
      
      // An unknown key gets rank 65535. Example with the default flags: rank 2 gives 262146, and
      // an unknown key gives 327679.
      if (index == -1)
         index = 65535;

      return index | flagBits;
   }
   
   public final void setEnabled(boolean value)
   {
      enabled = value;
   }
   
   public final boolean touch(int key)
   {
      final int oldIndex = indexOfKey(key);
      
      if (oldIndex != -1)
      {
         final UsageEntry entry = entries.remove(oldIndex);
         int newIndex = oldIndex;
         
         entry.increment();
         
         // Counts only grow, so the entry can only move toward the front, past every predecessor
         // it now ranks ahead of. Example: touching k5 in [(k1,4),(k2,3),(k5,3)] gives
         // [(k1,4),(k5,4),(k2,3)] and returns true.
         --newIndex;
         
         while (newIndex >= 0 && entry.compareWith(entries.get(newIndex)) < 0)
            --newIndex;
         
         ++newIndex;
         
         entries.add(newIndex, entry);
         
         return (oldIndex != newIndex);
      }
      
      else
      {
         // A new key starts with count 1 and goes after every entry ranked ahead of it. This
         // branch always reports a change.
         final UsageEntry entry = new UsageEntry(key, 1);
         int newIndex = 0;
         
         while (newIndex < entries.size())
         {
            if (entry.compareWith(entries.get(newIndex)) <= 0)
               break;
            
            ++newIndex;
         }

         entries.add(newIndex, entry);
         
         return true;
      }
   }
   
   @Override
   public final String toString()
   {
      if (!entries.isEmpty())
      {
         final StringBuilder text = new StringBuilder();

         for(UsageEntry entry : entries)
         {
            text.append(entry.toString());
            text.append("\n");
         }
         
         text.deleteCharAt(text.length() - 1);
         
         return text.toString();
      }

      else
         return null;
   }
}
