/*
 * A menu item row for list menus that shows only a title and ignores icons, checks and shortcuts.
 * The static initializer reads the framework's internal MenuView styleable indexes by reflection;
 * the constructor uses them to read the item background and text appearance. onFinishInflate then
 * finds the child views, applies both values and renames the shortcut view's ID. initialize copies
 * a MenuItemImpl's title, enabled state and visibility onto the view.
 */
package com.android.internal.view.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import it.medieval.dualfm_xt.R;

import java.lang.reflect.Field;

public final class TinyMenuItemView_List
    extends FrameLayout
    implements MenuView.ItemView
{
    /**
     * Values read by reflection at class load. menuView stays null and the indexes stay -1 when
     * the lookup fails.
     */
    private static int[] com_MenuView;
    private static int com_MenuView_itemBackground;
    private static int com_MenuView_itemTextAppearance;
    /**
     * Cached framework shortcut ID; -1 until a reflective lookup succeeds.
     */
    private static int shortcut_id = -1;
    private TextView title_tv;
    private TextView shortcut;
    private final Drawable mBackground;
    private final int mTextAppearance;
    /**
     * Kept so setTextAppearance resolves the style against the inflating context.
     */
    private final Context mTextAppearanceContext;
    private MenuItemImpl mItemData;

    // Reads the internal MenuView styleable through reflection.
    static {
        // If a later lookup throws, the earlier results are kept and only the text appearance
        // index falls back to -1.
        int[] menuView = null;
        int itemBackground = -1;
        int itemTextAppearance;
        try {
            Class styleableClass = Class.forName("com.android.internal.R$styleable");
            if (styleableClass != null) {
                Field menuViewField = styleableClass.getDeclaredField("MenuView");
                menuViewField.setAccessible(true);
                menuView = (int[]) menuViewField.get(null);
                Field backgroundField = styleableClass.getDeclaredField("MenuView_itemBackground");
                backgroundField.setAccessible(true);
                itemBackground = backgroundField.getInt(null);
                Field textAppearanceField = styleableClass.getDeclaredField("MenuView_itemTextAppearance");
                textAppearanceField.setAccessible(true);
                itemTextAppearance = textAppearanceField.getInt(null);
            } else {
                itemTextAppearance = -1;
            }
        } catch (Throwable e) {
            itemTextAppearance = -1;
        }
        com_MenuView = menuView;
        com_MenuView_itemBackground = itemBackground;
        com_MenuView_itemTextAppearance = itemTextAppearance;
    }

    public TinyMenuItemView_List(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * defStyle goes to obtainStyledAttributes, not to the FrameLayout constructor.
     */
    public TinyMenuItemView_List(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);

        int textAppearance = -1;
        this.mTextAppearanceContext = context;
        Drawable background = null;
        try
        {
            // Any failure here, including the styleable lookup having failed, is caught so the
            // view can still be built with the defaults.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, com_MenuView, defStyle, 0);
            textAppearance = typedArray.getResourceId(com_MenuView_itemTextAppearance, -1);
            background = typedArray.getDrawable(com_MenuView_itemBackground);
            typedArray.recycle();
        }
        catch (Throwable e) {
            // Keeps whatever was read before the failure.
        }

        this.mTextAppearance = textAppearance;
        this.mBackground = background;
    }

    /**
     * Synchronized so the cache is read and written under one lock. A failed lookup is not cached,
     * so it is tried again on the next call.
     */
    private static final synchronized int getShortcutID() {
        if (shortcut_id != -1) return shortcut_id;
        try
        {
            Class idClass = Class.forName("com.android.internal.R$id");
            Field shortcutField = idClass.getDeclaredField("shortcut");
            shortcutField.setAccessible(true);
            shortcut_id = shortcutField.getInt(null);
            return shortcut_id;
        } catch (Throwable e) {}
        // Falls back to the application's own shortcut ID.
        return R.id.shortcut;
    }

    @Override
    public final MenuItemImpl getItemData()
    {
        return this.mItemData;
    }

    /**
     * A null item only clears the stored data; the view is left as it was.
     */
    @Override
    public final void initialize(MenuItemImpl itemData, int menuType)
    {
        this.mItemData = itemData;

        if (itemData != null) {
            setTitle(itemData.toString());
            setEnabled(itemData.isEnabled());
            setVisibility(itemData.isVisible() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected final void onFinishInflate()
    {
        super.onFinishInflate();

        this.title_tv = ((TextView)findViewById(android.R.id.title));
        this.shortcut = ((TextView)findViewById(R.id.shortcut));

        // Gives the shortcut view the framework's ID when available, so code that looks it up by
        // that ID finds it.
        if (this.shortcut != null)
            this.shortcut.setId(getShortcutID());
        if (this.mBackground != null) {
            setBackgroundDrawable(this.mBackground);
        }

        // The appearance is applied first, then its text size is overridden with the shortcut's
        // size in pixels.
        if ((this.title_tv != null) && (this.mTextAppearance != -1)) { this.title_tv.setTextAppearance(this.mTextAppearanceContext, this.mTextAppearance);
            if (this.shortcut != null) {
                // Runs after the appearance is applied so the shortcut's pixel size replaces the
                // appearance's text size.
                this.title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.shortcut.getTextSize());
            }
        }
    }

    /**
     * Shortcuts, check marks and icons are not shown, so these calls are ignored.
     */
    @Override
    public final void setShortcut(boolean showShortcut, char shortcutKey) {}

    @Override
    public final boolean prefersCondensedTitle() { return false; }

    @Override
    public final void setCheckable(boolean checkable) {}

    @Override
    public final void setChecked(boolean checked) {}

    @Override
    public final boolean showsIcon() { return false; }

    @Override
    public final void setIcon(Drawable icon) {}

    @Override
    public final void setTitle(CharSequence title)
    {
        // Before inflation finishes, title_tv is null and the title is dropped. A null title shows
        // as empty text.
        if (this.title_tv != null) { this.title_tv.setText(title != null ? title : "");
        }
    }

}
