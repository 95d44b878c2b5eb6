/*
 * Supplies video queries for ThumbnailIndexer: media rows come from MediaStore.Video.Media, while
 * the thumbnail table URIs and its id, data and kind columns are read by reflection from
 * MediaStore.Video.Thumbnails when the class is initialized. That static block runs on the first
 * new VideoSource(), which ThumbnailIndexer only does when AndroidVersion.isAtLeast5() is true.
 */
package it.medieval.dualfm_xt.imagecache;

import android.net.Uri;
import android.provider.MediaStore;

final class VideoSource extends MediaSource {
    
    /**
     * Null when the reflective lookup for it did not succeed.
     */
    private static final Uri internalThumbUri;
    private static final String videoIdColumn;
    private static final String dataColumn;
    private static final String kindColumn;
    private static final Uri externalThumbUri;
    
    @Override
    public final String[] getProjection() {
        return new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };
    }
    
    @Override
    public final Uri getContentUri(boolean internal) {
        return internal ? MediaStore.Video.Media.INTERNAL_CONTENT_URI :
                          MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }
    
    @Override
    public final Uri getThumbnailUri(boolean internal) {
        // May be null; the thumbnail query in scanSource then fails inside its catch and maps
        // nothing.
        return internal ? VideoSource.internalThumbUri :
                          VideoSource.externalThumbUri;
    }

    @Override
    public final String[] getThumbnailProjection() {
        return new String[] { VideoSource.videoIdColumn, VideoSource.dataColumn };
    }

    @Override
    public final String getKindColumn() {
        return VideoSource.kindColumn;
    }
    
    static {
        Uri externalUri;
        Uri internalUri;
        String videoCol;
        String dataCol;
        String kindCol;
        
        externalUri = null;
        internalUri = null;
        videoCol = null;
        dataCol = null;
        kindCol = null;
        
        try {
            
            final Class<?> classRef;
            
            // Nested classes are named with '$' for Class.forName.
            classRef = Class.forName("android.provider.MediaStore$Video$Thumbnails");
            
            // Load internalUri
            internalUri = (Uri)classRef.getField("INTERNAL_CONTENT_URI").get(null);
            
            // Load externalUri
            externalUri = (Uri)classRef.getField("EXTERNAL_CONTENT_URI").get(null);
            
            // Load videoIdCol
            videoCol = (String)classRef.getField("VIDEO_ID").get(null);
            
            // Load dataCol
            dataCol = (String)classRef.getField("DATA").get(null);
            
            // Load kindCol
            kindCol = (String)classRef.getField("KIND").get(null);
            
        } catch (Throwable e) {
            // Discard partially loaded values
            externalUri = null;
            internalUri = null;
            dataCol = null;
            videoCol = null;
        }
        
        // The static finals are assigned once, after the try, because a blank final cannot be
        // assigned both in the try and again in the catch.
        externalThumbUri = externalUri;
        internalThumbUri = internalUri;
        videoIdColumn = videoCol;
        dataColumn = dataCol;
        kindColumn = kindCol;
    }
}
