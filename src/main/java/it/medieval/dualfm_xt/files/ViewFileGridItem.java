/*
 * Builds one grid tile: an image, a busy spinner and a checkbox labelled with the entry's name.
 * bind stores the entry as the tag and shows its cached thumbnail or its type icon. It also
 * applies the check state, which sets the tile's background and label colours. The shown bitmap is
 * registered with ImageCache under this view. refreshRecycledThumbnail puts the type icon back
 * when that bitmap is later recycled. User clicks on the checkbox are passed to the outer
 * listener, but setCheckState is not.
 */
package it.medieval.dualfm_xt.files;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import it.medieval.dualfm_xt.FileTypes;
import it.medieval.dualfm_xt.R;
import it.medieval.dualfm_xt.imagecache.ImageCache;
import it.medieval.dualfm_xt.imagecache.ThumbnailCache;
import it.medieval.library.vfs.FileEntry;

public final class ViewFileGridItem extends RelativeLayout implements IconFileItem, CompoundButton.OnCheckedChangeListener {
    /**
     * -1 means not loaded yet. These colours are shared by all tiles and filled by loadColors.
     */
    private static int selectedBackground = -1;
    private static int selectedTextColor = -1;
    private static int normalTextColor = -1;
    private final CheckBox checkBox;
    private final ImageView imageView;
    private final ProgressBar busyIndicator;
    /**
     * May be null, and then the tile always shows type icons.
     */
    private final ThumbnailCache thumbnailCache;
    /**
     * The padding from the layout, restored when setCheckable turns checking back on.
     */
    private final int checkPaddingLeft;
    /**
     * Mirrors the checkbox so applyCheckedState recolours only on a real change.
     */
    private boolean checked;
    private final CompoundButton.OnCheckedChangeListener checkListener;

    public ViewFileGridItem(final Context context, final CompoundButton.OnCheckedChangeListener listener, final ThumbnailCache thumbnailCache) {
        super(context);
        this.thumbnailCache = thumbnailCache;

        ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.grid_item, this);

        busyIndicator = (ProgressBar) findViewById(R.id.grid_item_id_busy);
        imageView = (ImageView) findViewById(R.id.grid_item_id_image);
        checkBox = (CheckBox) findViewById(R.id.grid_item_id_check);
        checkBox.setOnCheckedChangeListener(this);
        checkPaddingLeft = checkBox.getPaddingLeft();
        // Starts from the inflated checkbox, so a first setCheckState with the same value changes
        // no colours.
        checked = checkBox.isChecked();

        checkListener = listener;
        loadColors(context);
    }

    private static final synchronized void loadColors(final Context context) {
        // Reloads while any of the three colours is still -1. Static synchronization keeps tiles
        // built on other threads from loading at the same time.
        if (selectedBackground == -1 || selectedTextColor == -1 || normalTextColor == -1) {
            final Resources res = context.getResources();
            normalTextColor = res.getColor(android.R.color.primary_text_dark);
            selectedTextColor = res.getColor(android.R.color.primary_text_light);
            // Keeps the background's RGB and sets alpha to 0xaa. For example, 0x123456 becomes
            // 0xaa123456.
            selectedBackground = res.getColor(android.R.color.background_light) & 0xffffff | 0xaa000000;
        }
    }

    /**
     * Without a cache the type icon is shown. The spinner shows only while there is no thumbnail
     * yet and the loader is working on this entry. Thumbnails must be BitmapDrawable.
     */
    private final void loadThumbnail(final FileEntry entry, final boolean force) {
        final Drawable thumbnail = this.thumbnailCache != null ? ThumbnailCache.loadDrawable(entry, force) : null;
        busyIndicator.setVisibility(thumbnail == null && this.thumbnailCache != null && this.thumbnailCache.isCurrent(entry) ? View.VISIBLE : View.GONE);
        imageView.setImageDrawable(thumbnail != null ? thumbnail : FileTypes.getIcon(entry.toEntry()));
        // Stores the shown bitmap, or null when an icon is shown, under this view.
        // ViewFile.recycleChildViews later passes the same view to ImageCache.removeBitmap.
        ImageCache.putBitmap(this, thumbnail != null ? ((BitmapDrawable) thumbnail).getBitmap() : null);
    }

    /**
     * Selected tiles get the translucent background and selected text colour. Unselected tiles
     * lose the background and get the normal colour.
     */
    private final void applyCheckedState(final boolean isChecked) {
        if (checked != isChecked) {
            checked = isChecked;

            if (isChecked) {
                setBackgroundColor(selectedBackground);
                checkBox.setTextColor(selectedTextColor);
            }

            else {

                checkBox.setTextColor(normalTextColor);
                setBackgroundDrawable(null);
            }
        }
    }

    @Override
    public final void setIcon(final Drawable icon) {
        // A null icon is ignored. Any other icon must be a BitmapDrawable, or the cast throws.
        if (icon != null) {
            imageView.setImageDrawable(icon);
            ImageCache.putBitmap(this, icon != null ? ((BitmapDrawable) icon).getBitmap() : null);
            busyIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public final void bind(final FileEntry entry, final Boolean checked) {
        // A null entry leaves the tile as it was.
        if (entry != null) {
            this.setTag(entry);
            checkBox.setText(entry.toString());
            this.loadThumbnail(entry, false);
            this.setCheckState(checked != null ? checked.booleanValue() : false); // also apply
                                                                                  // checked state
        }
    }

    @Override
    public final void setCheckable(final boolean checkable) {
        // Clickability doubles as the checkable flag. The padding goes with the check drawable.
        if (checkBox.isClickable() != checkable) {
            checkBox.setClickable(checkable);
            checkBox.setButtonDrawable(checkable ? R.drawable.thumb_check : R.drawable.thumb_clear);
            checkBox.setPadding(checkable ? checkPaddingLeft : 0, checkBox.getPaddingTop(), checkBox.getPaddingRight(), checkBox.getPaddingBottom());
        }
    }

    @Override
    public final boolean isCheckable() {
        return checkBox.isClickable();
    }

    /**
     * Forces a fresh load for the bound entry. Before bind, the tag is null and nothing happens.
     */
    public final void reloadThumbnail() {
        final FileEntry entry = (FileEntry) this.getTag();
        if (entry != null)
            this.loadThumbnail(entry, true);
    }

    @Override
    public final void setBusy(final boolean busy) {
        busyIndicator.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    /**
     * Puts the type icon back once the shown bitmap is recycled. The image drawable must be a
     * BitmapDrawable or null for the cast to hold.
     */
    final void refreshRecycledThumbnail() {
        final BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();

        if (bd != null) {
            final Bitmap bmp = bd.getBitmap();

            if (bmp != null && bmp.isRecycled())
                imageView.setImageDrawable(FileTypes.getIcon((FileEntry) this.getTag()));
        }
    }

    /**
     * Synchronized with setTag, so a reader never sees the tile and checkbox tags out of step.
     */
    @Override
    public final synchronized Object getTag() {
        return super.getTag();
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        this.applyCheckedState(isChecked);

        // The listener receives the checkbox as buttonView, whose tag setTag set to the bound
        // entry.
        if (checkListener != null)
            checkListener.onCheckedChanged(buttonView, isChecked);
    }

    @Override
    public final void setCheckState(final boolean checked) {
        // The listener is detached first, so a programmatic change does not reach checkListener.
        // The colours are then applied directly.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(checked);
        this.applyCheckedState(checked);
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public final synchronized void setTag(final Object tag) {
        // The tag is copied to the checkbox so that outer check listeners can read the entry from
        // the button.
        checkBox.setTag(tag);
        super.setTag(tag);
    }
}
