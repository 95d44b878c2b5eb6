/*
 * Audio queries match tracks to album art: the media projection's first column is ALBUM_ID, so in
 * ThumbnailIndexer every track of an album is linked to that album's ALBUM_ART file. There is no
 * kind column, so album rows keep the provider's order.
 */
package it.medieval.dualfm_xt.imagecache;

import android.net.Uri;
import android.provider.MediaStore;

final class AudioSource extends MediaSource {
    
    @Override
    public final String[] getProjection() {
        return new String[] { MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA };
    }
    @Override
    public final Uri getContentUri(boolean internal) {
        return internal ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI :
                          MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }
    @Override
    public final Uri getThumbnailUri(boolean internal) {
        return internal ? MediaStore.Audio.Albums.INTERNAL_CONTENT_URI :
                          MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
    }
    @Override
    public final String[] getThumbnailProjection() {
        return new String[] { MediaStore.Audio.Albums._ID, MediaStore.Audio.AlbumColumns.ALBUM_ART };
    }
    @Override
    public final String getKindColumn() {
        // Null means the thumbnail query is sent with no sort order.
        return null;
    }
}
