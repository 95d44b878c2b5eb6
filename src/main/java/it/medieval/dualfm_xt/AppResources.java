/*
 * Caches the application's Resources in a static field so code without a Context can read strings,
 * text, drawables and a framework colour. init must run before any getter, since every getter
 * dereferences the field and throws while it is null.
 */
package it.medieval.dualfm_xt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class AppResources
{
   private static Resources resources = null;
   
   public static final Resources getResources()
   {
      return resources;
   }
   
   public static final Drawable getDrawable(int id)
   {
      return resources.getDrawable(id);
   }

   /**
    * Uses the application context rather than the one passed in. The first successful call wins; a
    * failure leaves the field null so a later call tries again.
    */
   public static final synchronized void init(Context context)
   {
      if (resources == null)
      {
         try
         {
            final Context instance = context.getApplicationContext();
            
            resources = instance.getResources();
         }
         
         catch (Throwable e)
         {
         }
      }
   }

   public static final int getSecondaryTextColor()
   {
      return resources.getColor(android.R.color.secondary_text_dark);
   }
   
   public static final CharSequence getText(int id)
   {
      return resources.getText(id);
   }
   
   public static final String getString(int id)
   {
      return resources.getString(id);
   }
}
