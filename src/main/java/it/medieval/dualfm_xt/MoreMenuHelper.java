/*
 * Reaches the overflow ("more") item view of an options menu by reflection and sets its label.
 * Every step swallows failures, so callers get null or a no-op instead of an exception.
 */
package it.medieval.dualfm_xt;

import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class MoreMenuHelper
{
   private static int moreItemCount = 0;
   
   /**
    * Get menu more item view.
    */
   public static final TextView findMoreView(Menu menu)
   {
      TextView result = null;
      
      try
      {
         // getDeclaredMethod searches only the menu's exact runtime class, so a class that
         // inherits getMenuView leads to a null result.
         final Method method = menu.getClass().getDeclaredMethod("getMenuView", int.class, ViewGroup.class);
         
         method.setAccessible(true);
         
         Object menuView = method.invoke(menu, 0, null);
         
         if (menuView != null)
         {
            // The field is read from the view object returned above. A missing field or a value
            // that is not a TextView ends in the catch, leaving the result null.
            final Field field = menuView.getClass().getDeclaredField("mMoreItemView");
            
            field.setAccessible(true);
            result = (TextView)field.get(menuView);
         }
      }
      
      catch (Throwable e)
      {
      }
      
      return result;
   }
   
   public static final void setMoreLabel(TextView moreMenuView)
   {
      if (moreMenuView != null)
      {
         try
         {
            moreMenuView.setText(R.string.common_more);            
         }
         
         catch (Throwable e)
         {
         }
      }
   }
   
   public static final void setText(TextView moreMenuView, CharSequence text)
   {
      if (moreMenuView != null)
      {
         try
         {
            moreMenuView.setText(text);
         }
         
         catch (Throwable e)
         {
         }
      }
   }
}
