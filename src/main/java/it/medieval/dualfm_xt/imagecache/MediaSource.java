package it.medieval.dualfm_xt.imagecache;

import android.net.Uri;

/**
 * Base helper class to retrieve thumbnails from content providers.
 * 
 * Subclasses must implement the following methods: <strong>getProjection()</strong>,
 * <strong>getContentUri(boolean)</strong>, <strong>getThumbnailUri(boolean)</strong>,
 * <strong>getThumbnailProjection()</strong>, <strong>getKindColumn()</strong>.
 * 
 */
abstract class MediaSource {

    /**
     * Gets the projection used for media files.
     * 
     * @return A set of columns (the first with the id, the second with the file path).
     */
    public abstract String[] getProjection();
    /**
     * Gets the media content source URI.
     * 
     * @param internal <strong>true</strong> queries the internal media storage, <strong>false</strong> queries the external storage.
     * @return The <strong>Uri</strong> for the requested files.
     */
    public abstract Uri getContentUri(boolean internal);
    /**
     * Gets the media thumbnail content source URI.
     * 
     * @param internal <strong>true</strong> queries the internal media storage, <strong>false</strong> queries the external storage.
     * @return The <strong>Uri</strong> for the requested thumbnails.
     */
    public abstract Uri getThumbnailUri(boolean internal);
    /**
     * Gets the projection used for thumbnails.
     * 
     * @return A set of columns (the first with the id, the valid paths must be returned by the second).
     */
    public abstract String[] getThumbnailProjection();
    /**
     * Gets the name of the column used to specify the thumbnail kind, used as sort order of the thumbnail query.
     * 
     * @return The column name, or <strong>null</strong>.
     */
    public abstract String getKindColumn();
}
