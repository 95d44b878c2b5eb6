/*
 * Row view inflated from R.layout.list_item that shows one FileEntry as a check box label and an
 * icon, with a busy spinner while its thumbnail is pending. bind tags the row and the check box
 * with the entry, sizes the icon from the owning list's zoom and loads the cached thumbnail or
 * falls back to the type icon. It then sets the check state without telling the adapter. User taps
 * on the check box tint the row and are passed on to the adapter's listener, which finds the entry
 * through the box's tag.
 */
package it.medieval.dualfm_xt.files;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * List row: the list sibling of ViewFileGridItem, with the icon sized by the list's zoom.
 */
public final class ViewFileListItem extends RelativeLayout implements IconFileItem, CompoundButton.OnCheckedChangeListener {
    private final CheckBox checkBox;
    private final ImageView imageView;
    private final ProgressBar busyIndicator;
    private final ThumbnailCache thumbnailCache;
    private final ViewFileList list;
    /**
     * The inflated left padding, saved so setCheckable can restore it after zeroing it.
     */
    private final int checkPaddingLeft;
    private final CompoundButton.OnCheckedChangeListener checkListener;

    public ViewFileListItem(final Context context, final CompoundButton.OnCheckedChangeListener listener, final ThumbnailCache thumbnailCache, final ViewFileList list) {
        super(context);
        this.thumbnailCache = thumbnailCache;
        this.list = list;

        ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item, this);

        busyIndicator = (ProgressBar) findViewById(R.id.list_item_id_busy);
        imageView = (ImageView) findViewById(R.id.list_item_id_image);
        checkBox = (CheckBox) findViewById(R.id.list_item_id_check);
        checkBox.setOnCheckedChangeListener(this);
        checkPaddingLeft = checkBox.getPaddingLeft();
        checkListener = listener;
    }

    private final void loadThumbnail(final FileEntry entry, final boolean force) {
        // Without a cache there is never a thumbnail, and the type icon is shown.
        final Drawable thumbnail = this.thumbnailCache != null ? ThumbnailCache.loadDrawable(entry, force) : null;
        // The spinner shows only when no thumbnail is available yet and the cache reports this
        // entry as current; otherwise it is hidden.
        busyIndicator.setVisibility(thumbnail == null && this.thumbnailCache != null && this.thumbnailCache.isCurrent(entry) ? View.VISIBLE : View.GONE);
        imageView.setImageDrawable(thumbnail != null ? thumbnail : FileTypes.getIcon(entry.toEntry()));
        // Records the row's bitmap in ImageCache, or null when the type icon is shown; this casts,
        // so thumbnails must be BitmapDrawables.
        ImageCache.putBitmap(this, thumbnail != null ? ((BitmapDrawable) thumbnail).getBitmap() : null);
    }

    @Override
    public final void setIcon(final Drawable icon) {
        // A null icon is ignored, so the current image and spinner stay as they are.
        if (icon != null) {
            imageView.setImageDrawable(icon);
            ImageCache.putBitmap(this, ((BitmapDrawable) icon).getBitmap());
            busyIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setBusy(final boolean busy) {
        busyIndicator.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void bind(final FileEntry entry, final Boolean checked) {
        // A null entry leaves the row exactly as it was.
        if (entry != null) {
            this.setTag(entry);
            final ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            // Square icon whose side follows the list's current zoom, so a rebind after setZoom
            // resizes it.
            lp.width = lp.height = list.getIconSize();
            imageView.setLayoutParams(lp);
            checkBox.setText(entry.toString());
            this.loadThumbnail(entry, false);
            // A null checked value counts as unchecked.
            this.setCheckState(checked != null ? checked.booleanValue() : false);
        }
    }

    @Override
    public final void setCheckable(final boolean checkable) {
        // Skips the work when the state already matches, so a rebind does not reset the drawable
        // and padding every time.
        if (checkBox.isClickable() != checkable) {
            checkBox.setClickable(checkable);
            checkBox.setButtonDrawable(checkable ? R.drawable.thumb_check : R.drawable.thumb_clear);
            // Left padding is zeroed when the box is not checkable and restored from
            // checkPaddingLeft when it is.
            checkBox.setPadding(checkable ? checkPaddingLeft : 0, checkBox.getPaddingTop(), checkBox.getPaddingRight(), checkBox.getPaddingBottom());
        }
    }

    @Override
    public final boolean isCheckable() {
        return checkBox.isClickable();
    }

    public final void reloadThumbnail() {
        final FileEntry entry = (FileEntry) this.getTag();
        // Forces the load, unlike bind, so a thumbnail finished while scrolling replaces the type
        // icon.
        if (entry != null)
            this.loadThumbnail(entry, true);
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // 0x44ffffff is a translucent white tint for checked rows; 0 is fully transparent.
        this.setBackgroundColor(isChecked ? 0x44ffffff : 0);
        if (checkListener != null)
            checkListener.onCheckedChanged(buttonView, isChecked);
    }

    @Override
    public final void setCheckState(final boolean checked) {
        // Detached so that setChecked here does not reach the adapter's listener, which would
        // change its checked list from a bind.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(checked);
        this.setBackgroundColor(checked ? 0x44ffffff : 0);
        // Reattached, so user taps reach onCheckedChanged again.
        checkBox.setOnCheckedChangeListener(this);
    }

    /**
     * The check box carries the entry too, so the adapter's listener finds it from the button.
     */
    @Override
    public final synchronized void setTag(final Object tag) {
        checkBox.setTag(tag);
        super.setTag(tag);
    }

    @Override
    public final synchronized Object getTag() {
        // Synchronized like setTag, so a reader never sees the tag midway through an update.
        return super.getTag();
    }
}
