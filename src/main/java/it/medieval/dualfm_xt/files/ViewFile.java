/*
 * Hosts a list view and a grid view of files and shows one at a time. Every FileListView call goes
 * to the active view, picked by activeIndex. setViewMode swaps the children and moves the shared
 * adapter and scroll position across. Message and click-listener calls go to both views, so they
 * survive a switch. restoreViewMode and saveViewMode keep the mode and zoom in SharedPreferences
 * under the keys "mode", "zoom" and "vers". Methods that read or change activeIndex lock on this
 * view, so a switch is seen as a whole.
 */
package it.medieval.dualfm_xt.files;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ViewAnimator;

import it.medieval.dualfm_xt.R;
import it.medieval.dualfm_xt.imagecache.ImageCache;

public final class ViewFile extends ViewAnimator implements FileListView {
    /**
     * Indexed by ViewMode ordinal. setViewMode shows the child whose index is mode.ordinal(), so
     * the layout's children must follow the order of the ViewMode constants.
     */
    private final FileListView[] views;
    private final ViewFileGrid gridView;
    private final ViewFileList listView;
    /**
     * One flag per mode, read by isRequireThumbnail. Both List and Grid start as true.
     */
    private final boolean[] requireThumbnail;
    /**
     * Kept here because only the active view holds the adapter. setViewMode attaches it to the
     * newly shown view.
     */
    private ListAdapter adapter;
    private ViewMode viewMode = ViewMode.List;
    /**
     * Always equals viewMode.ordinal(). Both change together inside synchronized setViewMode.
     */
    private int activeIndex = viewMode.ordinal();

    public ViewFile(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_file, this);

        listView = (ViewFileList) findViewById(R.id.view_file_id_list);
        gridView = (ViewFileGrid) findViewById(R.id.view_file_id_grid);
        // Slots for any mode other than List and Grid would stay null.
        views = new FileListView[ViewMode.values().length];
        views[ViewMode.List.ordinal()] = listView;
        views[ViewMode.Grid.ordinal()] = gridView;

        requireThumbnail = new boolean[ViewMode.values().length];
        requireThumbnail[ViewMode.List.ordinal()] = true;
        requireThumbnail[ViewMode.Grid.ordinal()] = true;
    }

    /**
     * Repeats the other constructor's setup step for step; a change to one must be copied to the
     * other.
     */
    public ViewFile(final Context context) {
        super(context);

        ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_file, this);

        listView = (ViewFileList) findViewById(R.id.view_file_id_list);
        gridView = (ViewFileGrid) findViewById(R.id.view_file_id_grid);
        views = new FileListView[ViewMode.values().length];
        views[ViewMode.List.ordinal()] = listView;
        views[ViewMode.Grid.ordinal()] = gridView;

        requireThumbnail = new boolean[ViewMode.values().length];
        requireThumbnail[ViewMode.List.ordinal()] = true;
        requireThumbnail[ViewMode.Grid.ordinal()] = true;
    }

    /**
     * Passes each visible child to ImageCache.removeBitmap. These are the same views that grid
     * items register with ImageCache.putBitmap when they show a thumbnail.
     */
    private static final void recycleChildViews(final AbsListView v) {
        for (int i = 0; i < v.getChildCount(); ++i)
            ImageCache.removeBitmap(v.getChildAt(i));
    }

    /**
     * Synchronized so the index read cannot interleave with a switch in setViewMode.
     */
    private final synchronized FileListView currentFileView() {
        return views[activeIndex];
    }

    @Override
    public final int getMinZoom() {
        return currentFileView().getMinZoom();
    }

    @Override
    public final FileItem createItemView(final Context context, final CompoundButton.OnCheckedChangeListener checkBoxListener) {
        return currentFileView().createItemView(context, checkBoxListener);
    }

    @Override
    public final synchronized void restoreState(final Parcelable state) {
        views[activeIndex].restoreState(state);
    }

    @Override
    public final boolean setZoom(int newZoom) {
        return currentFileView().setZoom(newZoom);
    }

    /**
     * Compares by identity against the hosted views. It is true only for the list or grid itself,
     * never for one of their rows.
     */
    public final boolean containsView(final View view) {
        boolean result = false;
        for (FileListView flv : views) {
            if (flv == view) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public final boolean isOwnItemView(final Object view) {
        return currentFileView().isOwnItemView(view);
    }

    /**
     * Returns true only when both "mode" and "zoom" exist and the stored mode is a valid ordinal;
     * any thrown error also yields false. The mode is applied before the zoom, so the zoom reaches
     * the newly active view.
     */
    public final boolean restoreViewMode(final String preferencesName) {
        boolean result = false;
        try {
            if (preferencesName != null && preferencesName.length() > 0) {
                final SharedPreferences prefs = this.getContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
                if (prefs.contains("zoom") && prefs.contains("mode")) {
                    int vmode = prefs.getInt("mode", ViewMode.List.ordinal());
                    int zoom = prefs.getInt("zoom", -1);
                    // saveViewMode always writes "vers" as 1, so 0 means the key is absent. In
                    // that case a List-mode zoom is replaced by -1 before setZoom runs.
                    switch (prefs.getInt("vers", 0)) {
                        case 0:
                            if (vmode == ViewMode.List.ordinal())
                                zoom = -1;
                            break;

                        default:
                            break;
                    }

                    final ViewMode[] modes;
                    if (vmode >= 0 && vmode < (modes = ViewMode.values()).length) {
                        this.setViewMode(modes[vmode]);
                        this.setZoom(zoom);
                        result = true;
                    }
                }
            }
        }

        catch (Throwable t) {
        }

        return result;
    }

    @Override
    public final int getMaxZoom() {
        return currentFileView().getMaxZoom();
    }

    /**
     * The zoom and the index are read together under the lock, so the saved zoom belongs to the
     * saved mode. commit writes synchronously. A null or empty name, or any thrown error, returns
     * false.
     */
    public final boolean saveViewMode(final String preferencesName) {
        boolean result = false;
        try {
            if (preferencesName != null && preferencesName.length() > 0) {
                final SharedPreferences.Editor ed = this.getContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
                int zoom, mode;

                synchronized (this) {
                    zoom = this.getZoom();
                    mode = activeIndex;
                }

                ed.putInt("vers", 1);
                ed.putInt("mode", mode);
                ed.putInt("zoom", zoom);
                ed.commit();
                result = true;
            }
        }

        catch (Throwable t) {
        }

        return result;
    }

    @Override
    public final int getZoom() {
        return currentFileView().getZoom();
    }

    @Override
    public final synchronized Parcelable saveState() {
        return views[activeIndex].saveState();
    }

    @Override
    public final void reloadThumbnails() {
        currentFileView().reloadThumbnails();
    }

    /**
     * Redraws the rows of the shown view and its empty-folder message.
     */
    public final void updateViews() {
        getCurrentListView().invalidateViews();
    }

    public final synchronized boolean isRequireThumbnail() {
        return requireThumbnail[activeIndex];
    }

    /**
     * Covers both views, including the hidden one. Each view is cast to AbsListView.
     */
    public final void recycleAllChildren() {
        final View[] views = getViews();
        for (View view : views)
            recycleChildViews((AbsListView) view);
    }

    @Override
    public final synchronized int getFirstVisiblePosition() {
        return views[activeIndex].getFirstVisiblePosition();
    }

    /**
     * Builds a new array on each call, with the list first and the grid second.
     */
    public final View[] getViews() {
        return new View[] { listView, gridView };
    }

    public final synchronized ViewMode getViewMode() {
        return viewMode;
    }

    /**
     * Returns null for any mode other than List or Grid; updateViews would then fail on the null.
     */
    final AbsListView getCurrentListView() {
        AbsListView view = null;
        switch (getViewMode()) {
            case List:
                view = listView;
                break;

            case Grid:
                view = gridView;
                break;

            default:
                break;
        }

        return view;
    }

    @Override
    public final synchronized void setAdapter(final ListAdapter adapter) {
        this.adapter = adapter;
        views[activeIndex].setAdapter(adapter);
    }

    @Override
    public final void setMex(final int message) {
        for (FileListView flv : views)
            flv.setMex(message);
    }

    @Override
    public final void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        for (FileListView flv : views)
            flv.setOnItemClickListener(listener);
    }

    @Override
    public final synchronized void setPreciseSelection(final int position) {
        views[activeIndex].setPreciseSelection(position);
    }

    public final synchronized void setRequireThumbnail(final ViewMode viewMode, final boolean require) {
        if (viewMode != null)
            requireThumbnail[viewMode.ordinal()] = require;
    }

    /**
     * Steps, in order: read the old view's first visible position, release its child bitmaps,
     * detach the adapter from every view, show the new child, and update the mode and index. Then
     * it attaches the adapter and scrolls to the saved position. For example, a list whose first
     * row is item 40 switches to a grid that calls setSelection(40). Passing the current mode does
     * nothing.
     */
    public final synchronized void setViewMode(final ViewMode mode) {
        if (mode != viewMode) {
            // exchange old view and new view, saving scroll position
            final int scrPos = views[activeIndex].getFirstVisiblePosition();

            recycleChildViews((AbsListView) views[activeIndex]);

            // Clearing both views ensures at most one of them holds the adapter at a time.
            for (FileListView flv : views)
                flv.setAdapter(null);

            this.setDisplayedChild(mode.ordinal());
            viewMode = mode;
            activeIndex = viewMode.ordinal();
            views[activeIndex].setAdapter(adapter);
            ((AbsListView) views[activeIndex]).setSelection(scrPos);
        }
    }
}
