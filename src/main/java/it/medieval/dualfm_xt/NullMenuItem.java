/*
 * Stands in for an absent android.view.MenuItem. wrap turns null into a new NullMenuItem, so
 * callers can call MenuItem methods without null checks, and unwrap turns any NullMenuItem back
 * into null. The object holds no state. Every getter returns false, 0 or null, and every setter
 * ignores its argument and returns null rather than the item. Calls never fail on the item itself,
 * but their results must not be chained or dereferenced.
 */
package it.medieval.dualfm_xt;

//
// Placeholder menu item that does nothing, used in place of a missing (null) menu item.
//

public final class NullMenuItem implements android.view.MenuItem
   {
   /**
    * Returns the argument unchanged when it is non-null; otherwise returns a fresh instance. Two
    * wrapped nulls are therefore distinct objects, so compare them through unwrap rather than with
    * ==.
    */
   public static final android.view.MenuItem wrap(final android.view.MenuItem menuItem)
      {
      return (menuItem == null ? new NullMenuItem() : menuItem);
      }

   /**
    * Tests the class, not identity, so a NullMenuItem from any wrap call maps back to null, and
    * real items and null pass through unchanged. Hence unwrap(wrap(x)) == x for every x, including
    * null.
    */
   public static final android.view.MenuItem unwrap(final android.view.MenuItem menuItem)
      {
      return (menuItem instanceof NullMenuItem ? null : menuItem);
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#collapseActionView()
    */

   @Override
   public final boolean collapseActionView()
      {
      // Reports that nothing was collapsed, since the placeholder has no action view.
      return false;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#expandActionView()
    */

   @Override
   public final boolean expandActionView()
      {
      // No expansion either; with isActionViewExpanded also false, the item always looks
      // collapsed.
      return false;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#getActionProvider()
    */

   @Override
   public final android.view.ActionProvider getActionProvider()
      {
      // A placeholder has no provider, and no action view in the next method.
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#getActionView()
    */

   @Override
   public final android.view.View getActionView()
      {
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#getAlphabeticShortcut()
    */

   @Override
   public final char getAlphabeticShortcut()
      {
      // Returns the zero char; the shortcut setters below never change it, because the item keeps
      // no state.
      return 0;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#getGroupId()
    */

   @Override
   public final int getGroupId()
      {
      // 0 equals Menu.NONE, so the placeholder belongs to no group.
      return 0;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#getIcon()
    */

   @Override
   public final android.graphics.drawable.Drawable getIcon()
      {
      // Callers must handle a null icon; nothing passed to setIcon is kept.
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#getIntent()
    */

   @Override
   public final android.content.Intent getIntent()
      {
      // Code that launches whatever getIntent returns must check for null first.
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#getItemId()
    */

   @Override
   public final int getItemId()
      {
      // Item id 0 equals Menu.NONE, so id-based dispatch reaches the placeholder only where a case
      // handles 0.
      return 0;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#getMenuInfo()
    */

   @Override
   public final android.view.ContextMenu.ContextMenuInfo getMenuInfo()
      {
      // No context-menu info is attached to the placeholder.
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#getNumericShortcut()
    */

   @Override
   public final char getNumericShortcut()
      {
      return 0;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#getOrder()
    */

   @Override
   public final int getOrder()
      {
      // Order stays 0 because nothing here can change it.
      return 0;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#getSubMenu()
    */

   @Override
   public final android.view.SubMenu getSubMenu()
      {
      // Returns null, which agrees with hasSubMenu returning false.
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#getTitle()
    */

   @Override
   public final CharSequence getTitle()
      {
      // A null title; code that calls toString on it would throw, so check for null first.
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#getTitleCondensed()
    */

   @Override
   public final CharSequence getTitleCondensed()
      {
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#hasSubMenu()
    */

   @Override
   public final boolean hasSubMenu()
      {
      return false;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#isActionViewExpanded()
    */

   @Override
   public final boolean isActionViewExpanded()
      {
      return false;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#isCheckable()
    */

   @Override
   public final boolean isCheckable()
      {
      // Neither checkable nor checked, so checkmark logic treats the placeholder as a plain item.
      return false;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#isChecked()
    */

   @Override
   public final boolean isChecked()
      {
      return false;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#isEnabled()
    */

   @Override
   public final boolean isEnabled()
      {
      // Disabled, so code that acts only on enabled items skips the placeholder.
      return false;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#isVisible()
    */

   @Override
   public final boolean isVisible()
      {
      // Invisible; together with isEnabled returning false, visibility checks leave the item out.
      return false;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#setActionProvider(android.view.ActionProvider)
    */

   @Override
   public final android.view.MenuItem setActionProvider(final android.view.ActionProvider actionProvider)
      {
      // Each setter returns null instead of this, so a chained call such as
      // setTitle(...).setIcon(...) throws. Call setters as separate statements on the wrapped
      // item.
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#setActionView(int)
    */

   @Override
   public final android.view.MenuItem setActionView(final int resId)
      {
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#setActionView(android.view.View)
    */

   @Override
   public final android.view.MenuItem setActionView(final android.view.View view)
      {
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#setAlphabeticShortcut(char)
    */

   @Override
   public final android.view.MenuItem setAlphabeticShortcut(final char alphaChar)
      {
      // The shortcut is dropped, so getAlphabeticShortcut keeps returning the zero char.
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#setCheckable(boolean)
    */

   @Override
   public final android.view.MenuItem setCheckable(final boolean checkable)
      {
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#setChecked(boolean)
    */

   @Override
   public final android.view.MenuItem setChecked(final boolean checked)
      {
      // The value is dropped, so isChecked is still false right after this call.
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#setEnabled(boolean)
    */

   @Override
   public final android.view.MenuItem setEnabled(final boolean enabled)
      {
      // The value is dropped, so isEnabled stays false.
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#setIcon(int)
    */

   @Override
   public final android.view.MenuItem setIcon(final int iconRes)
      {
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#setIcon(android.graphics.drawable.Drawable)
    */

   @Override
   public final android.view.MenuItem setIcon(final android.graphics.drawable.Drawable icon)
      {
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#setIntent(android.content.Intent)
    */

   @Override
   public final android.view.MenuItem setIntent(final android.content.Intent intent)
      {
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#setNumericShortcut(char)
    */

   @Override
   public final android.view.MenuItem setNumericShortcut(final char numericChar)
      {
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#setOnActionExpandListener(android.view.MenuItem.OnActionExpandListener)
    */

   @Override
   public final android.view.MenuItem setOnActionExpandListener(final android.view.MenuItem.OnActionExpandListener listener)
      {
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#setOnMenuItemClickListener(android.view.MenuItem.OnMenuItemClickListener)
    */

   @Override
   public final android.view.MenuItem setOnMenuItemClickListener(final android.view.MenuItem.OnMenuItemClickListener listener)
      {
      // The listener is discarded, so a click on the placeholder can never reach it.
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#setShortcut(char, char)
    */

   @Override
   public final android.view.MenuItem setShortcut(final char numericChar, final char alphaChar)
      {
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#setShowAsAction(int)
    */

   @Override
   public final void setShowAsAction(final int action)
      {
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#setShowAsActionFlags(int)
    */

   @Override
   public final android.view.MenuItem setShowAsActionFlags(final int actionEnum)
      {
      // Unlike setShowAsAction above, which returns nothing, this variant returns null like the
      // other setters.
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#setTitle(int)
    */

   @Override
   public final android.view.MenuItem setTitle(final int title)
      {
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#setTitle(java.lang.CharSequence)
    */

   @Override
   public final android.view.MenuItem setTitle(final CharSequence title)
      {
      // The title is not stored, so getTitle stays null.
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#setTitleCondensed(java.lang.CharSequence)
    */

   @Override
   public final android.view.MenuItem setTitleCondensed(final CharSequence title)
      {
      return null;
      }

   /*
    * (non-Javadoc)
    * @see android.view.MenuItem#setVisible(boolean)
    */

   @Override
   public final android.view.MenuItem setVisible(final boolean visible)
      {
      // The value is dropped, so isVisible stays false.
      return null;
      }
   }
