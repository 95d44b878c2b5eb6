/*
 * Customizes Android menus in two ways. The header setters give context menus and submenus a title
 * and an icon, or a compact inflated header view when tiny is set. The apply/restore pairs use
 * reflection to overwrite entries of static int arrays, and they keep a copy of the values seen
 * first so that restore can copy them back. Each pair has its own lock and its own saved copy.
 * Failures are swallowed and reported as false, or by doing nothing.
 */
package it.medieval.dualfm_xt;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

public final class MenuReflection {
    /**
     * Resource-id variant: both ids are resolved through AppResources before the header is built.
     */
    public static final void setContextHeader(final boolean tiny, final Context context, final ContextMenu menu, final int text_id, final int icon_id) {
        MenuReflection.applyHeader(tiny, context, menu, AppResources.getText(text_id), AppResources.getDrawable(icon_id));
    }
    
    /**
     * Uses the selected-item icon when no icon is given.
     */
    public static final void setContextHeader(final boolean tiny, final Context context, final ContextMenu menu, final CharSequence text) {
        MenuReflection.applyHeader(tiny, context, menu, text, AppResources.getDrawable(R.drawable.icon_selected));
    }
    
    public static final void setContextHeader(final boolean tiny, final Context context, final ContextMenu menu, final CharSequence text, final Drawable icon) {
        MenuReflection.applyHeader(tiny, context, menu, text, icon);
    }
    
    /**
     * Submenu headers always use the open-as text and no icon, so in tiny mode the image view is
     * hidden.
     */
    public static final void setSubMenuHeader(final boolean tiny, final Context context, final SubMenu sub) {
        MenuReflection.applyHeader(tiny, context, sub, AppResources.getText(R.string.context_both_openas), null);
    }
    
    /**
     * menu is typed as Object so that one body serves both ContextMenu and SubMenu, and anything
     * else is ignored. In tiny mode a null icon hides the image view; in plain mode a null icon is
     * passed through. A null text becomes empty in both modes.
     */
    private static final void applyHeader(final boolean tiny, final Context context, final Object menu, final CharSequence text, final Drawable icon) {
        try {
            if (menu != null) {
                // Without a context to inflate with, the plain title and icon path is used even
                // when tiny is set.
                if (tiny && context != null) {
                    final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View layout = inflater.inflate(R.layout.tiny_menu_header, null);
                    
                    final ImageView image_icon = (ImageView)layout.findViewById(R.id.tiny_menu_header_id_icon);
                    if (image_icon != null) {
                        if (icon != null)
                            image_icon.setImageDrawable(icon);
                        else
                            image_icon.setVisibility(View.GONE);
                    }
                    
                    final TextView text_view = (TextView)layout.findViewById(R.id.tiny_menu_header_id_title);
                    if (text_view != null)
                        text_view.setText((text != null ? text : ""));
                    
                    if (menu instanceof ContextMenu)
                        ((ContextMenu)menu).setHeaderView(layout);
                    
                    if (menu instanceof SubMenu)
                        ((SubMenu)menu).setHeaderView(layout);
                } else {
                    final CharSequence header_title = text != null ? text : "";
                    
                    if (menu instanceof ContextMenu) {
                        ((ContextMenu)menu).setHeaderIcon(icon);
                        ((ContextMenu)menu).setHeaderTitle(header_title);
                    }
                    
                    if (menu instanceof SubMenu) {
                        ((SubMenu)menu).setHeaderIcon(icon);
                        ((SubMenu)menu).setHeaderTitle(header_title);
                    }
                }
            }
        } catch (final Throwable t) { }
    }
    
    /**
     * Parallel to attrIndexes: the i-th named styleable index receives
     * AttrIds.iconMenuViewAttrs[attrIndexes[i]]. Both arrays must have the same length.
     */
    private static final String[] iconMenuAttrNames = {
        "IconMenuView_rowHeight",
        "IconMenuView_maxRows",
        "IconMenuView_maxItemsPerRow",
        "IconMenuView_maxItems",
    };
    
    /**
     * Identity mapping: name i takes AttrIds.iconMenuViewAttrs[i], so that array needs at least
     * four entries, or the loop stops in the catch with false.
     */
    private static final int[] attrIndexes = {
        0,
        1,
        2,
        3,
    };
    
    private static final Object styleableLock = new Object();
    /**
     * Copy of the IconMenuView array from before the first patch; null means there is nothing to
     * restore.
     */
    private static int[] savedStyleable = null;
    
    /**
     * Loads the IconMenuView int array. For each attribute name it reads the int field of that
     * name as a slot index and writes the matching AttrIds value there. If IconMenuView_maxRows
     * read 5, slot 5 would get AttrIds.iconMenuViewAttrs[1].
     */
    public static final boolean applyIconMenuStyle() {
        synchronized (MenuReflection.styleableLock) {
            try {
                final Class styleable_class = Class.forName("com.android.internal.R$styleable");
                
                final Field icon_menu_view = styleable_class.getDeclaredField("IconMenuView");
                
                icon_menu_view.setAccessible(true);
                
                // The array is edited in place through this reference, so every later reader of
                // the static field sees the change.
                int[] styleables = (int[])icon_menu_view.get(null);
                
                if (styleables == null)
                    return false;
                
                // Saves only on the first apply since the last restore, so repeated applies keep
                // the original values rather than patched ones.
                if (MenuReflection.savedStyleable == null)
                    MenuReflection.savedStyleable = styleables.clone();
                
                for (int i = 0; i < MenuReflection.iconMenuAttrNames.length; ++i) {
                    final String field_name = MenuReflection.iconMenuAttrNames[i];
                    
                    final Field field_attr = styleable_class.getDeclaredField(field_name);
                    
                    field_attr.setAccessible(true);
                    
                    final int field_index = field_attr.getInt(null);
                    
                    // Patch up styleable with our attrIds
                    styleables[field_index] = AttrIds.iconMenuViewAttrs[MenuReflection.attrIndexes[i]];
                }
                
                return true;
            } catch (final Throwable t) { }
        }
        
        return false;
    }
    
    public static final boolean restoreIconMenuStyle() {
        synchronized (MenuReflection.styleableLock) {
            if (MenuReflection.savedStyleable == null)
                return false;
            
            try {
                final Class styleable_class = Class.forName("com.android.internal.R$styleable");
                
                final Field icon_menu_view = styleable_class.getDeclaredField("IconMenuView");
                
                icon_menu_view.setAccessible(true);
                
                int[] styleables = (int[])icon_menu_view.get(null);
                
                if (styleables == null)
                    return false;
                
                // Copies back in place instead of replacing the field, so anyone holding the array
                // reference sees the originals again.
                System.arraycopy(MenuReflection.savedStyleable, 0, styleables, 0, MenuReflection.savedStyleable.length);
                
                // Clearing the copy makes a second restore return false and lets the next apply
                // save again.
                MenuReflection.savedStyleable = null;
                
                return true;
            } catch (final Throwable t) { }
        }
        
        return false;
    }
    
    /**
     * Searches the menu's runtime class, then each superclass up to but not including Object, for
     * a declared field of this name, and makes it accessible. Returns null when no class declares
     * it.
     */
    private static Field findField(final Menu menu, final String fieldName) {
        Field field = null;
        
        try {
            Class klazz = menu.getClass();
            
            // Walk up the class hierarchy until the field is found
            while (klazz != Object.class) {
                try {
                    field = klazz.getDeclaredField(fieldName);
                    
                    field.setAccessible(true);
                    
                    return field;
                } catch (final NoSuchFieldException nsf) {
                    klazz = klazz.getSuperclass();
                }
            }
        } catch (final Throwable t) { }
        
        return null;
    }
    
    /**
     * Cached fields, resolved from whichever menu is passed first; later calls reuse them whatever
     * menu they are given.
     */
    private static Field layoutResField = null;
    
    private static Field callbackField = null;
    
    private static final Object layoutLock = new Object();
    /**
     * Copy of the layout array from before apply changed slot 0; null means there is nothing to
     * restore.
     */
    private static int[] savedLayoutRes = null;
    
    /**
     * Replaces slot 0 of the LAYOUT_RES_FOR_TYPE array found on the menu's class chain with the
     * tiny icon layout. field.get(null) needs the field to be static; a non-static field throws
     * and gives false.
     */
    public static final boolean applyIconLayout(final Menu menu) {
        synchronized (MenuReflection.layoutLock) {
            try {
                final Field field = MenuReflection.findLayoutResField(menu);
                
                if (field == null)
                    return false;
                
                final int[] values = (int[])field.get(null);
                
                if (values == null)
                    return false;
                
                if (MenuReflection.savedLayoutRes == null)
                    MenuReflection.savedLayoutRes = values.clone();
                
                values[0] = R.layout.tiny_menu_view_icon;
                
                return true;
            } catch (final Throwable t) { }
        }
        
        return false;
    }
    
    /**
     * Mirrors restoreIconMenuStyle: returns false unless an apply saved a copy, then copies the
     * copy back into the same array and clears it.
     */
    public static final boolean restoreIconLayout(final Menu menu) {
        synchronized (MenuReflection.layoutLock) {
            if (MenuReflection.savedLayoutRes == null)
                return false;
            
            try {
                final Field field = MenuReflection.findLayoutResField(menu);
                
                if (field == null)
                    return false;
                
                final int[] values = (int[])field.get(null);
                
                if (values == null)
                    return false;
                
                System.arraycopy(MenuReflection.savedLayoutRes, 0, values, 0, MenuReflection.savedLayoutRes.length);
                
                MenuReflection.savedLayoutRes = null;
                
                return true;
            } catch (final Throwable t) { }
        }
        
        return false;
    }
    
    private static Field itemLayoutResField = null;
    
    private static final Object itemLayoutLock = new Object();
    /**
     * Copy of the item layout array from before apply changed slot 2; null means there is nothing
     * to restore.
     */
    private static int[] savedItemLayoutRes = null;
    
    /**
     * Same pattern as applyIconLayout, but on ITEM_LAYOUT_RES_FOR_TYPE, where slot 2 gets the tiny
     * list item layout; an array shorter than three ends in the catch with false.
     */
    public static final boolean applyItemLayout(final Menu menu) {
        synchronized (MenuReflection.itemLayoutLock) {
            try {
                final Field field = MenuReflection.findItemLayoutResField(menu);
                
                if (field == null)
                    return false;
                
                final int[] values = (int[])field.get(null);
                
                if (values == null)
                    return false;
                
                if (MenuReflection.savedItemLayoutRes == null)
                    MenuReflection.savedItemLayoutRes = values.clone();
                
                values[2] = R.layout.tiny_menu_item_list;
                
                return true;
            } catch (final Throwable t) { }
        }
        
        return false;
    }
    
    /**
     * Writes the saved values back into the live array in place and clears the copy, so the next
     * apply saves afresh.
     */
    public static final boolean restoreItemLayout(final Menu menu) {
        synchronized (MenuReflection.itemLayoutLock) {
            if (MenuReflection.savedItemLayoutRes == null)
                return false;
            
            try {
                final Field field = MenuReflection.findItemLayoutResField(menu);
                
                if (field == null)
                    return false;
                
                final int[] values = (int[])field.get(null);
                
                if (values == null)
                    return false;
                
                System.arraycopy(MenuReflection.savedItemLayoutRes, 0, values, 0, MenuReflection.savedItemLayoutRes.length);
                
                MenuReflection.savedItemLayoutRes = null;
                
                return true;
            } catch (final Throwable t) { }
        }
        
        return false;
    }
    
    /**
     * Reads the menu's mCallback field, casts its value to Window and calls
     * onConfigurationChanged(null) on it. A value of another type fails the cast, and the method
     * returns false.
     */
    public static final boolean refreshMenuWindow(final Menu menu) {
        try {
            final Field field = MenuReflection.findCallbackField(menu);
            
            if (field == null)
                return false;
            
            ((Window)field.get(menu)).onConfigurationChanged(null);
            
            return true;
        } catch (final Throwable t) { }
        
        return false;
    }
    
    /**
     * Synchronized on the class, apart from the apply/restore locks, so that the lazy lookup runs
     * once when callers race. A failed lookup leaves the cache null, and the next call searches
     * again.
     */
    private static final synchronized Field findLayoutResField(final Menu menu) {
        if (MenuReflection.layoutResField == null)
            MenuReflection.layoutResField = MenuReflection.findField(menu, "LAYOUT_RES_FOR_TYPE");
        
        return MenuReflection.layoutResField;
    }
    
    /**
     * Cached lookup of ITEM_LAYOUT_RES_FOR_TYPE; a null result is retried on the next call.
     */
    private static final synchronized Field findItemLayoutResField(final Menu menu) {
        if (MenuReflection.itemLayoutResField == null)
            MenuReflection.itemLayoutResField = MenuReflection.findField(menu, "ITEM_LAYOUT_RES_FOR_TYPE");
        
        return MenuReflection.itemLayoutResField;
    }
    
    /**
     * Cached lookup of mCallback, searched on the passed menu's instance class chain; a null
     * result is retried on the next call.
     */
    private static final synchronized Field findCallbackField(final Menu menu) {
        if (MenuReflection.callbackField == null)
            MenuReflection.callbackField = MenuReflection.findField(menu, "mCallback");
        
        return MenuReflection.callbackField;
    }
}
