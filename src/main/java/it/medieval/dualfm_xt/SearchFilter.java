/*
 * Decides whether a file-system entry matches a search. The constructor fixes the criteria: it
 * normalises the size bounds, cuts the date bounds to local day starts, and has parseTerms split
 * the query into plain, required (+) and excluded (-) name terms. accepts applies the kind,
 * category, size, date and name tests in that order and returns false at the first one that fails.
 * One Calendar serves every day-start conversion, including those inside accepts.
 */
package it.medieval.dualfm_xt;

import it.medieval.library.vfs.FileEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class SearchFilter
{
   private final ArrayList<FileType> categories;
   private final SearchTerm[] terms;
   private final Calendar calendar = Calendar.getInstance();
   
   private final boolean includeArchives;
   private final boolean includeDirs;
   private final long minSize;
   private final long maxSize;
   private final long minDate;
   private final long maxDate;
   
   public SearchFilter(String search, 
         boolean includeArchives, 
         List<FileType> categories, 
         boolean includeDirs, 
         long minSize,
         long maxSize,
         long minDate, 
         long maxDate)
   {
      this.terms = parseTerms(search);
      this.includeArchives = includeArchives;
      this.categories = new ArrayList<FileType>();
      this.includeDirs = includeDirs;
      // Any negative bound becomes -1, which accepts treats as no bound.
      this.minSize = (minSize < 0L) ? -1L : minSize;
      this.maxSize = (maxSize < 0L) ? -1L : maxSize;
      this.minDate = toDayStart(minDate);
      this.maxDate = toDayStart(maxDate);
      
      // The list is copied. A null list leaves it empty, so accepts rejects every file while
      // directories can still pass.
      if (categories != null)
         this.categories.addAll(categories);
   }
   
   private final long toDayStart(long value)
   {
      this.calendar.setTimeInMillis(value);
      this.calendar.set(Calendar.HOUR_OF_DAY, 0);
      this.calendar.set(Calendar.MINUTE, 0);
      this.calendar.set(Calendar.SECOND, 0);
      this.calendar.set(Calendar.MILLISECOND, 0);
      
      return this.calendar.getTimeInMillis();
   }

   /**
    * Splits on whitespace, '+' and '-'. A '+' or '-' sets the mode of the next token, and text
    * between two double quotes forms one token. Each token is stored with its mode char in front
    * (0 when there is none), and the result lists plain terms first, then '+', then '-'. Example:
    * abc +"my file" -tmp gives abc, +my file, -tmp, and foo-bar gives foo and -bar. A null or
    * empty query returns null.
    */
   private static final SearchTerm[] parseTerms(String source)
   {
      if (source != null && source.length() > 0)
      {
         final ArrayList<String> values = new ArrayList<String>();
         final int length = source.length(); 

         char mode = 0;
         
         // The index runs one past the end, where a virtual space flushes the last token.
         for (int prevIndex = -1, flushIndex = -1, index = 0; index <= length; ++index)
         {
            final char chr = (index < length) ? source.charAt(index) : ' ';
            final boolean blank = Character.isWhitespace(chr);
            
            if (blank || chr == '+' || chr == '-')
            {
               if (index - prevIndex > 1)
               {
                  values.add(mode + source.substring(prevIndex + 1, index));
                  mode = 0;
               }

               if (blank == false)
                  mode = chr;
               
               prevIndex = index;
            }

            if (chr == '"')
            {
               flushIndex = index;
               
               index = source.indexOf('"', index + 1);

               // An unmatched quote, or an empty "" pair, stays an ordinary character of the
               // surrounding token.
               if (index == -1 || index - flushIndex <= 1)
               {
                  index = flushIndex;
               }
               
               else
               {
                  if (flushIndex - prevIndex > 1)
                  {
                     values.add(mode + source.substring(prevIndex + 1, flushIndex));
                     mode = 0;
                  }
                  
                  values.add(mode + source.substring(flushIndex + 1, index));
                  mode = 0;
                  prevIndex = index;
               }
            }
         }
         
         int offset = 0;
         
         final SearchTerm[] result = new SearchTerm[values.size()];
         
         // Every stored mode is 0, '+' or '-', so these three passes fill the array exactly.
         for (String value : values)
            if (value.charAt(0) == 0)
               result[offset++] = new SearchTerm(value);

         for (String value : values)
            if (value.charAt(0) == '+')
               result[offset++] = new SearchTerm(value);

         for (String value : values)
            if (value.charAt(0) == '-')
               result[offset++] = new SearchTerm(value);
         
         return result;
      }
      
      return null;
   }
   
   public final boolean getIncludeArchives()
   {
      return this.includeArchives;
   }
   
   public final boolean accepts(FileEntry entry)
   {
      final boolean entryDir = entry.isDirectory();
      final boolean entryFile = entry.isValid();

      if (entryDir == false && entryFile == false)
         return false;
      
      if (entryDir == true && this.includeDirs == false)
         return false;

      // Only files face the category and size tests; a directory goes straight on to the date and
      // name tests.
      if (entryFile)
      {
         if (this.categories.isEmpty() == true)
            return false;
         
         final FileType fileType = FileTypes.getFileType(entry.toEntry());
         
         // A file matches when its own type or that type's parent is selected.
         if (this.categories.contains(fileType) == false && this.categories.contains(fileType.getParent()) == false)
            return false;
      }
      
      if (entryFile)
      {
         final long entrySize = entry.getSize();
         
         // A negative, unknown, size skips both bounds.
         if (entrySize >= 0L)
         {
            if (this.minSize >= 0L && entrySize < this.minSize)
               return false;
            
            if (this.maxSize >= 0L && entrySize > this.maxSize)
               return false;
         }
      }
      
      // Dates are compared by local day, so a maxDate day includes files modified at any time on
      // that day. A bound whose day start is not positive is ignored, and so is an entry without a
      // positive timestamp.
      if (this.minDate > 0L || this.maxDate > 0L)
      {
         final long entryLast = entry.getLastModified();
         
         if (entryLast > 0L)
         {
            final long entryDay = toDayStart(entryLast);
            
            if (this.minDate > 0L && entryDay < this.minDate)
               return false;
            
            if (this.maxDate > 0L && entryDay > this.maxDate)
               return false;
         }
      }
      
      if (this.terms != null && this.terms.length > 0)
      {
         // Plain terms sort first. If the first term has a mode, there are no plain terms and this
         // OR test starts satisfied; otherwise at least one plain term must occur in the
         // lower-cased name.
         boolean result = (terms[0].mode != 0);
         final String lowerName = entry.getName().toLowerCase();
         int index;
         
         for (index = 0; index < terms.length; ++index)
         {
            if (terms[index].mode != 0)
               break;
            
            if (result == false)
               if (lowerName.contains(terms[index].text) == true)
                  result = true;
         }
         
         if (result == false)
            return false;
         
         // Next, every '+' term must occur and no '-' term may. Example: the terms a and -tmp
         // reject data.tmp, because a matches but tmp is present.
         for (; index < terms.length; ++index)
         {
            if (lowerName.contains(terms[index].text) == true)
            {
               if (terms[index].mode == '-')
               {
                  return false;
               }
            }
            
            else
            {
               if (terms[index].mode == '+')
               {
                  return false;
               }
            }
         }
      }
      
      return true;
   }
}
