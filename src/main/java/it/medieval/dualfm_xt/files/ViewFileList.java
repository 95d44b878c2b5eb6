/*
 * ListView that shows file rows for the FileListView contract. Zoom sets the icon side that each
 * ViewFileListItem reads when it is bound. setAdapter picks up the thumbnail cache the FileAdapter
 * created, so that new rows can load thumbnails. An empty list draws a centred message instead of
 * rows, and the view is its own scroll listener so visible rows reload thumbnails once scrolling
 * stops.
 */
package it.medieval.dualfm_xt.files;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import it.medieval.dualfm_xt.AppResources;
import it.medieval.dualfm_xt.R;
import it.medieval.dualfm_xt.imagecache.ThumbnailCache;

import java.util.concurrent.atomic.AtomicReference;

/**
 * List of rows whose zoom runs from 1 (largest icons) to 4. It reloads thumbnails when scrolling
 * settles.
 */
public final class ViewFileList extends ListView implements AbsListView.OnScrollListener, FileListView {
    /**
     * Set by setAdapter and read when rows are created; while it is null, rows get no cache and
     * show type icons only.
     */
    private final AtomicReference thumbnailCacheRef = new AtomicReference();
    /**
     * String resource drawn when the list is empty; setMex replaces it.
     */
    private int emptyMessageRes = R.string.worker_empty_message;
    private int zoom = 3;

    public ViewFileList(final Context context) {
        super(context);
        this.setOnScrollListener(this);
        // Makes sure the grid's shared label paint exists, since onDraw here draws the empty
        // message with it.
        ViewFileGrid.initLabelPaint();
    }

    public ViewFileList(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.setOnScrollListener(this);
        ViewFileGrid.initLabelPaint();
    }

    public ViewFileList(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.setOnScrollListener(this);
        ViewFileGrid.initLabelPaint();
    }

    /**
     * Icon side in pixels for the current zoom: 80dip at 1 down to 32dip at 4.
     */
    final synchronized int getIconSize() {
        // 16 dip per step below 6, converted by display density and truncated: zoom 1 gives 80
        // dip, zoom 3 gives 48 dip, zoom 4 gives 32 dip.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16 * (6 - zoom), this.getResources().getDisplayMetrics());
    }

    @Override
    public final int getMinZoom() {
        return 1;
    }

    @Override
    public final int getMaxZoom() {
        return 4;
    }

    @Override
    public final synchronized int getZoom() {
        return zoom;
    }

    @Override
    public final synchronized boolean setZoom(final int newZoom) {
        // Returns false for no change or an out-of-range value, so callers know whether the icon
        // size changed.
        if (newZoom == zoom || newZoom < 1 || newZoom > 4)
            return false;
        zoom = newZoom;
        // Rebinds the visible rows, so each calls getIconSize again and resizes its icon.
        this.invalidateViews();
        return true;
    }

    @Override
    public final boolean isOwnItemView(final Object view) {
        return view instanceof ViewFileListItem;
    }

    @Override
    public final FileItem createItemView(final Context context, final CompoundButton.OnCheckedChangeListener checkBoxListener) {
        // The cache may be null if no FileAdapter has been set yet.
        return new ViewFileListItem(context, checkBoxListener, (ThumbnailCache) this.thumbnailCacheRef.get(), this);
    }

    @Override
    public final void reloadThumbnails() {
        for (int i = 0; i < this.getChildCount(); ++i)
            ((ViewFileListItem) this.getChildAt(i)).reloadThumbnail();
    }

    @Override
    public final synchronized void setMex(final int message) {
        emptyMessageRes = message;
    }

    @Override
    public final void setPreciseSelection(final int position) {
        // Without an adapter there is nothing to position, so the call does nothing.
        if (this.getAdapter() != null)
            this.setSelectionFromTop(position, 0);
    }

    @Override
    public final Parcelable saveState() {
        return this.onSaveInstanceState();
    }

    @Override
    public final void restoreState(final Parcelable state) {
        this.onRestoreInstanceState(state);
    }

    @Override
    public final void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter);

        if (adapter instanceof FileAdapter)
            this.thumbnailCacheRef.set(ThumbnailCache.findCache((FileAdapter) adapter));
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Same empty-folder text as the grid, centred.
        if (this.getCount() <= 0) {
            final StaticLayout layout;
            synchronized (this) {
                // Laid out to the measured width and centred horizontally, under the lock that
                // guards emptyMessageRes.
                layout = new StaticLayout(AppResources.getString(emptyMessageRes), ViewFileGrid.labelPaint, this.getMeasuredWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            }
            // Subtraction binds tighter than >>, so this is half the free height; for example, 800
            // px of view and a 40 px layout shift the text down by 380 px.
            canvas.translate(0, this.getMeasuredHeight() - layout.getHeight() >> 1);
            layout.draw(canvas);
        }
    }

    @Override
    public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // Runs only once the list comes to rest, not during drags or flings.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
            this.reloadThumbnails();
    }
}
