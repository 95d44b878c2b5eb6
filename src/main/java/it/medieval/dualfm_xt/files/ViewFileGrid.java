/*
 * Shows files as a grid whose column count, 1 to 7, is its zoom level. It listens to its own
 * scrolling and reloads item thumbnails only when the grid is idle on a new first row, and resets
 * that tracking when the layout changes. Before each draw and scroll callback, it replaces
 * recycled bitmaps in its items with type icons. An empty adapter gets a centred message.
 * setPreciseSelection writes internal AbsListView and AdapterView fields, found once by reflection
 * in the static block, to pin a row to the top. It falls back to setSelection when those fields
 * are missing or the grid is not in touch mode.
 */
package it.medieval.dualfm_xt.files;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListAdapter;

import it.medieval.dualfm_xt.AppResources;
import it.medieval.dualfm_xt.R;
import it.medieval.dualfm_xt.imagecache.ThumbnailCache;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class ViewFileGrid extends GridView implements AbsListView.OnScrollListener, FileListView {
    /**
     * -1 marks a constant that could not be read. reflectionAvailable checks for it.
     */
    private static final int layoutSpecificValue;
    private static final Field resurrectPositionField;
    private static final Field layoutModeField;
    private static final Field specificTopField;
    private static final Field needSyncField;
    private static final Field syncPositionField;
    private static final Field syncRowIdField;
    private static final boolean reflectionAvailable;
    /**
     * Shared by all grids and created by the first constructor that runs initLabelPaint.
     */
    static TextPaint labelPaint = null;

    static {
        int layoutSpecificT = -1;

        Field resurrectPositionT = null;
        Field layoutModeT = null;
        Field specificTopT = null;
        Field needSyncT = null;
        Field syncPositionT = null;
        Field syncRowIdT = null;

        // Any lookup failure leaves the handles not yet found as null, and reflectionAvailable
        // then ends false.
        try {
            final Class<?> alvClass = Class.forName("android.widget.AbsListView");
            resurrectPositionT = alvClass.getDeclaredField("mResurrectToPosition");
            layoutModeT = alvClass.getDeclaredField("mLayoutMode");
            final Field layoutSpecificField = alvClass.getDeclaredField("LAYOUT_SPECIFIC");

            resurrectPositionT.setAccessible(true);
            layoutModeT.setAccessible(true);
            layoutSpecificField.setAccessible(true);

            final Class<?> avClass = Class.forName("android.widget.AdapterView");
            specificTopT = avClass.getDeclaredField("mSpecificTop");
            needSyncT = avClass.getDeclaredField("mNeedSync");
            syncPositionT = avClass.getDeclaredField("mSyncPosition");
            syncRowIdT = avClass.getDeclaredField("mSyncRowId");

            specificTopT.setAccessible(true);
            needSyncT.setAccessible(true);
            syncPositionT.setAccessible(true);
            syncRowIdT.setAccessible(true);

            // getInt(null) reads a static field, so no instance is needed.
            layoutSpecificT = layoutSpecificField.getInt(null);
        }

        catch (Throwable t) {
        }

        layoutSpecificValue = layoutSpecificT;
        resurrectPositionField = resurrectPositionT;
        layoutModeField = layoutModeT;
        specificTopField = specificTopT;
        needSyncField = needSyncT;
        syncPositionField = syncPositionT;
        syncRowIdField = syncRowIdT;
        reflectionAvailable = layoutSpecificValue != -1 && resurrectPositionField != null && layoutModeField != null && specificTopField != null && needSyncField != null && syncPositionField != null && syncRowIdField != null;
    }

    /**
     * Holds the cache handed to new items by createItemView. setAdapter sets it only for
     * FileAdapter instances, and it stays null before then.
     */
    private final AtomicReference thumbnailCacheRef = new AtomicReference();
    /**
     * Starts at -1, which is not SCROLL_STATE_IDLE. onScroll therefore reloads nothing until a
     * state change or a reset marks the grid idle.
     */
    private final AtomicInteger scrollState = new AtomicInteger(-1);
    /**
     * The first visible position at which thumbnails were last reloaded. -1 makes the next idle
     * onScroll reload.
     */
    private final AtomicInteger lastFirstVisible = new AtomicInteger(-1);
    private final AtomicBoolean scrolling = new AtomicBoolean();
    private int emptyMessageRes = R.string.worker_empty_message;
    /**
     * Column count and zoom are the same value, starting at 4.
     */
    private int columnCount = 4;

    public ViewFileGrid(final Context context) {
        super(context);
        this.setNumColumns(columnCount);
        this.setOnScrollListener(this);
        initLabelPaint();
    }

    public ViewFileGrid(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.setNumColumns(columnCount);
        this.setOnScrollListener(this);
        initLabelPaint();
    }

    public ViewFileGrid(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.setNumColumns(columnCount);
        this.setOnScrollListener(this);
        initLabelPaint();
    }

    /**
     * Marks the grid idle and forgets the last reload position, so the next onScroll reloads
     * thumbnails for whatever is then visible.
     */
    private void resetScrollTracking() {
        this.scrollState.set(OnScrollListener.SCROLL_STATE_IDLE);
        this.lastFirstVisible.set(-1);
    }

    /**
     * Every child is cast to ViewFileGridItem, so the adapter must create items through
     * createItemView.
     */
    private final void recycleStaleThumbnails() {
        for (int i = 0; i < this.getChildCount(); ++i) {
            final ViewFileGridItem gv = (ViewFileGridItem) this.getChildAt(i);
            if (gv != null)
                gv.refreshRecycledThumbnail();
        }
    }

    /**
     * Not synchronized. The size is 15 dp converted to pixels for the current display.
     */
    static final void initLabelPaint() {
        if (labelPaint == null) {
            labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            labelPaint.setTypeface(Typeface.DEFAULT);
            labelPaint.setColor(AppResources.getSecondaryTextColor());
            labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, AppResources.getResources().getDisplayMetrics()));
        }
    }

    private final synchronized int getEmptyMessage() {
        return emptyMessageRes;
    }

    @Override
    public final int getMinZoom() {
        return 1;
    }

    @Override
    public final FileItem createItemView(final Context context, final CompoundButton.OnCheckedChangeListener checkBoxListener) {
        return new ViewFileGridItem(context, checkBoxListener, (ThumbnailCache) this.thumbnailCacheRef.get());
    }

    @Override
    public final void restoreState(final Parcelable state) {
        this.onRestoreInstanceState(state);
    }

    @Override
    public final synchronized boolean setZoom(final int newZoom) {
        boolean result = false;

        // Accepts 1 to 7 columns and rejects the current value. For example, moving from 4 to 5
        // keeps the first visible position via setSelection and returns true, while 0, 8 or 4
        // return false.
        if (newZoom != columnCount && newZoom > 0 && newZoom <= 7) {
            final int scr = this.getFirstVisiblePosition();
            // Changing the column count rearranges the rows, so tracking is reset to reload
            // thumbnails on the next scroll callback.
            this.resetScrollTracking();
            columnCount = newZoom;
            this.setNumColumns(columnCount);
            this.setSelection(scr);
            result = true;
        }

        return result;
    }

    @Override
    public final boolean isOwnItemView(final Object view) {
        return view instanceof ViewFileGridItem;
    }

    @Override
    public final int getMaxZoom() {
        // Matches the largest column count setZoom accepts.
        return 7;
    }

    @Override
    public final synchronized int getZoom() {
        return columnCount;
    }

    @Override
    public final Parcelable saveState() {
        return this.onSaveInstanceState();
    }

    @Override
    public final void reloadThumbnails() {
        for (int i = 0; i < this.getChildCount(); ++i) {
            final ViewFileGridItem gv = (ViewFileGridItem) this.getChildAt(i);
            if (gv != null)
                gv.reloadThumbnail();
        }
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        // Runs before super.onDraw, so no child draws a bitmap that has already been recycled.
        this.recycleStaleThumbnails();
        super.onDraw(canvas);

        // disegna la scritta se la directory e' vuota
        if (this.getCount() <= 0) {
            final StaticLayout layout = new StaticLayout(AppResources.getString(this.getEmptyMessage()), labelPaint, this.getMeasuredWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            // Subtraction binds tighter than the shift, so this is half the free height. For
            // example, 800 px of view and 40 px of text move the text down 380 px.
            canvas.translate(0, this.getMeasuredHeight() - layout.getHeight() >> 1);
            layout.draw(canvas);
        }
    }

    @Override
    public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        this.recycleStaleThumbnails();

        // Reloads only when idle and when the first row has changed since the last reload. Flings
        // report a non-idle state, so no loads happen mid-fling.
        if (this.scrollState.get() == OnScrollListener.SCROLL_STATE_IDLE && this.lastFirstVisible.get() != firstVisibleItem) {
            this.lastFirstVisible.set(firstVisibleItem);
            this.reloadThumbnails();
        }
    }

    @Override
    public final void onScrollStateChanged(final AbsListView view, final int newState) {
        this.recycleStaleThumbnails();

        this.scrolling.set(newState != OnScrollListener.SCROLL_STATE_IDLE);

        // getAndSet records the new state and returns the old one. A reload fires only on the move
        // from a non-idle state to idle.
        if (this.scrollState.getAndSet(newState) != OnScrollListener.SCROLL_STATE_IDLE && newState == OnScrollListener.SCROLL_STATE_IDLE) {
            this.lastFirstVisible.set(this.getFirstVisiblePosition());
            this.reloadThumbnails();
        }
    }

    @Override
    protected final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // A first layout with oldh of 0 is skipped. Later height changes reset tracking because
        // the visible rows change.
        if (oldh > 0 && h != oldh)
            this.resetScrollTracking();

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public final void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter);

        // A null adapter leaves the scroll tracking as it was.
        if (adapter != null)
            this.resetScrollTracking();

        // Other adapters, including null, keep the current cache.
        if (adapter instanceof FileAdapter)
            this.thumbnailCacheRef.set(ThumbnailCache.findCache((FileAdapter) adapter));
    }

    @Override
    public final synchronized void setMex(final int message) {
        emptyMessageRes = message;
    }

    @Override
    public final void setPreciseSelection(final int position) {
        if (this.getAdapter() != null) {
            // Outside touch mode, or without every reflected field, this falls back to the plain
            // setSelection.
            if (reflectionAvailable && this.isInTouchMode()) {
                // pin the position to the top through the list's internal layout fields
                try {
                    // The resurrect position is written even for a negative position. The layout
                    // mode, top offset and sync fields change only for non-negative ones.
                    resurrectPositionField.setInt(this, position);
                    if (position >= 0) {
                        layoutModeField.setInt(this, layoutSpecificValue);

                        // Specific-layout mode with a top equal to the list padding puts the row
                        // flush with the top of the content.
                        specificTopField.setInt(this, this.getListPaddingTop());
                        // When a data sync is pending, its target is moved to the same position
                        // and row id, so the sync does not move the grid elsewhere.
                        if (needSyncField.getBoolean(this)) {
                            syncPositionField.setInt(this, position);
                            syncRowIdField.setLong(this, this.getAdapter().getItemId(position));
                        }

                        this.requestLayout();
                    }
                }

                catch (Throwable t) {
                }
            }

            else
                super.setSelection(position);
        }
    }
}
