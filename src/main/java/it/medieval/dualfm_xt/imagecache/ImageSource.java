/*
 * Image queries take _ID and DATA from Images.Media and match them to Images.Thumbnails rows
 * through IMAGE_ID, whose DATA column gives the thumbnail file; the flag picks the internal or
 * external tables.
 */
package it.medieval.dualfm_xt.imagecache;

import android.net.Uri;
import android.provider.MediaStore;

final class ImageSource extends MediaSource {
    
    @Override
    public final String[] getProjection() {
        return new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
    }
    @Override
    public final Uri getContentUri(boolean internal) {
        return internal ? MediaStore.Images.Media.INTERNAL_CONTENT_URI :
                          MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }
    @Override
    public final Uri getThumbnailUri(boolean internal) {
        return internal ? MediaStore.Images.Thumbnails.INTERNAL_CONTENT_URI :
                          MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
    }
    @Override
    public final String[] getThumbnailProjection() {
        return new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
    }
    @Override
    public final String getKindColumn() {
        // Sorting thumbnail rows by KIND decides which of several thumbnails for one image is read
        // first.
        return MediaStore.Images.Thumbnails.KIND;
    }
}
