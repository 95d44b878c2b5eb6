/*
 * Counts uses of an integer key and orders entries by count descending, then key ascending.
 * toString writes key=count, the same text parse reads back.
 */
package it.medieval.dualfm_xt;

public final class UsageEntry implements Comparable<UsageEntry>
{
   private long count;
   
   final int key;
   
   public UsageEntry(int key, long count)
   {
      this.key = key;
      this.count = count;
   }

   public final static UsageEntry parse(String source)
   {
      if (source != null)
      {
         // Requires exactly one '=' with a number on each side. Inputs such as 5, 5= or 1=2=3, or
         // non-numeric parts, give null.
         final String[] values = source.split("=");
         
         if (values != null && values.length == 2)
         {
            try
            {
               return new UsageEntry(Integer.parseInt(values[0]), Long.parseLong(values[1]));
            }
            
            catch (Throwable e)
            {
            }
         }
      }
      
      return null;
   }

   public final int compareWith(UsageEntry source)
   {
      // Example: (key 3, count 5) sorts before (key 7, count 5), and (key 9, count 8) comes before
      // both.
      if (count == source.count)
      {
         if (key == source.key)
            return 0;
         
         if (key < source.key)
            return -1;
         
         return 1;
      }
      
      if (count > source.count)
         return -1;
      
      return 1;
   }
   
   public final void increment()
   {
      ++count;
   }
   
   @Override
   public final int compareTo(UsageEntry source)
   {
      return compareWith(source);
   }
   
   @Override
   public final String toString()
   {
      return Integer.toString(key) + "=" + Long.toString(count);
   }
}
