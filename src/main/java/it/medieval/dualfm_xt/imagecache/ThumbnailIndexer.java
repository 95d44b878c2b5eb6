/*
 * Builds a process-wide map from ThumbnailCache keys to thumbnail files the system media store
 * already made. indexThumbnails claims a scan slot, then runs scanSource for each media source on
 * internal and then external storage: a first query collects media ids and file paths, and a
 * second query over the thumbnail table links those ids to existing thumbnail files, keyed by the
 * media file's name hash, time and size. The first scan is filtered only by non-null columns;
 * later ones look only at media added since the previous scan began.
 */
package it.medieval.dualfm_xt.imagecache;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import it.medieval.dualfm_xt.AndroidVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

final class ThumbnailIndexer {
    
    /**
     * Starts at 0, so the first claimScanSlot returns 0 and the first scan is a full one.
     */
    private static long lastScanTime;
    
    /**
     * Entries are only added, never removed. Hashtable methods are synchronized, so getFileByKey
     * needs no extra lock.
     */
    private static final Hashtable pathsByKey;
    private static final Object lock;
    
    static {
        lock = new Object();
        pathsByKey = new Hashtable();
    }
    
    /**
     * Returns -1 if the last scan began less than 20 minutes ago, otherwise records now and
     * returns the previous start. Example: previous 1,000,000 ms and now 2,500,000 ms differ by
     * 1,500,000, which is at least 1,200,000, so 1,000,000 is returned. The slot is taken before
     * scanning, so a failed scan still blocks retries and concurrent callers get -1.
     */
    private static final long claimScanSlot() {
        synchronized (ThumbnailIndexer.lock) {
            final long now;
            
            // Rescan at most every 20 minutes
            if ((now = System.currentTimeMillis()) - lastScanTime < 1200000L) {
                return -1L;
            }
            
            final long oldTime;
            
            oldTime = lastScanTime;
            lastScanTime = now;
            
            return oldTime;
        }
    }
    
    public static final File getFileByKey(String key) {
        return (File)ThumbnailIndexer.pathsByKey.get(key);
    }
    
    /**
     * With lastTime 0 only the not-null clauses are produced. Otherwise the ids from the media
     * query form an IN list: for columns A and B and ids 5 and 9 the result is (A IS NOT NULL) AND
     * (B IS NOT NULL) AND (A IN (5,9)). scanSource only calls this with at least one id.
     */
    private static final String buildIdSelection(String[] columns, long lastTime, LongStringMultiMap paths) {
        final StringBuilder builder;
        
        builder = new StringBuilder();
        
        appendNotNull(builder, columns);
        
        // Append selection by id
        if (lastTime > 0) {
            final Set<Long> ids;
            
            builder.append(builder.length() == 0 ? "(" : " AND (");
            builder.append(columns[0]).append(" IN (");
            
            ids = (Set<Long>)paths.keys();
            
            // Append ids
            for (Long id : ids) {
                builder.append(id.longValue()).append(',');
            }
            // Replace last comma
            builder.setCharAt(builder.length() - 1, ')');
            // Close query selection
            builder.append(')');
        }
        
        return builder.toString();
    }
    
    /**
     * Every source uses the same lastTime. Video is scanned only when AndroidVersion.isAtLeast5()
     * is true, which also delays initializing VideoSource and its reflection.
     */
    public static final void indexThumbnails(Context context) {
        final long lastTime;
        
        // Check if we can scan now
        if ((lastTime = claimScanSlot()) < 0L) {
            return;
        }
        
        {
            final ImageSource source;
            
            source = new ImageSource();
            scanSource(context, source, true, lastTime);
            scanSource(context, source, false, lastTime);
        }
        
        {
            final AudioSource source;
            
            source = new AudioSource();
            scanSource(context, source, true, lastTime);
            scanSource(context, source, false, lastTime);
        }
        
        if (AndroidVersion.isAtLeast5()) {
            final VideoSource source;
            
            source = new VideoSource();
            scanSource(context, source, true, lastTime);
            scanSource(context, source, false, lastTime);
        }
    }
    
    /**
     * Null arrays are ignored and null column names add no clause, so the builder may stay empty.
     */
    private static final void appendNotNull(StringBuilder builder, String[] columns) {
        if (builder == null || columns == null) {
            return;
        }
        
        for (String col : columns) {
            // Append only non-null selectors
            if (col != null) {
                builder.append(builder.length() == 0 ? "(" : " AND (");
                builder.append(col).append(" IS NOT NULL)");
            }
        }
    }
    
    /**
     * Runs in two phases: id and path pairs from the media table, then the thumbnail table,
     * recording a key to thumbnail file mapping for each path whose id has an existing thumbnail.
     * Any exception, including a null cursor, silently ends the current phase; whatever phase one
     * gathered still drives phase two.
     */
    private static final void scanSource(Context context, MediaSource source, boolean internal, long lastTime) {
        if (context == null || source == null) {
            return;
        }
        
        final LongStringMultiMap idAndPath;
        
        Cursor cursor;
        
        cursor = null;
        idAndPath = new LongStringMultiMap();
        
        try {
            
            final String[] cols;
            final StringBuilder builder;
            final String selection;
            
            cols = source.getProjection();
            builder = new StringBuilder();
            
            appendNotNull(builder, cols);
            
            // Append selection by date; DATE_ADDED holds seconds, lastTime milliseconds
            if (lastTime > 0) {
                builder.append(builder.length() == 0 ? "(" : " AND (");
                builder.append(MediaStore.MediaColumns.DATE_ADDED).append(" > ").append(lastTime / 1000L).append(')');
            }
            
            selection = builder.toString();
            
            // ContentResolver.query can return null; moveToFirst then throws and the catch ends
            // phase one.
            cursor = context.getContentResolver().query(source.getContentUri(internal), cols, selection, null, null);
            
            if (cursor.moveToFirst()) {
                final int idCol;
                final int pathCol;
                
                // cols[0] is the id column and cols[1] the path column, as MediaSource requires.
                idCol = cursor.getColumnIndex(cols[0]);
                pathCol = cursor.getColumnIndex(cols[1]);
                
                // Scan each returned cursor row
                do {
                    // One id can collect several paths, such as every audio track sharing an album
                    // id.
                    idAndPath.addValue(cursor.getLong(idCol), cursor.getString(pathCol));
                } while (cursor.moveToNext());
            }
            
        } catch (Throwable e) {
            // Ignored
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        
        // Also reached when phase one failed before any row was read.
        if (idAndPath.isEmpty()) {
            // No files to query thumbnails for
            return;
        }
        
        try {
            
            final String[] cols;
            final String selection;
            
            cols = source.getThumbnailProjection();
            // On the first full scan every thumbnail row is read, not only those for collected
            // ids.
            selection = buildIdSelection(cols, lastTime, idAndPath);
            
            // Rows come sorted by the kind column; audio passes null and gets the provider's
            // order.
            cursor = context.getContentResolver().query(source.getThumbnailUri(internal), cols, selection, null, source.getKindColumn());
            
            if (cursor.moveToFirst()) {
                final int idCol;
                final int pathCol;
                
                idCol = cursor.getColumnIndex(cols[0]);
                pathCol = cursor.getColumnIndex(cols[1]);
                
                // Scan each returned cursor row
                do {
                    // Get the thumbnail file column
                    final long id;
                    final String path;
                    final File thumbFile;
                    
                    id = cursor.getLong(idCol);
                    path = cursor.getString(pathCol);
                    thumbFile = new File(path);
                    
                    // Rows whose thumbnail file is gone are skipped, leaving their media paths
                    // unmapped.
                    if (ThumbnailCache.fileExists(thumbFile)) {
                        // Get thumbnailed library paths
                        final ArrayList paths;
                        final Iterator iter;
                        
                        paths = idAndPath.getValues(id);
                        
                        if (paths == null) {
                            // continue in a do-while jumps to the moveToNext test, so the loop
                            // still advances.
                            continue;
                        }
                        
                        for (iter = paths.iterator(); iter.hasNext(); ) {
                            // Get next thumbnailed library path
                            final String curPath;
                            
                            if ((curPath = (String)iter.next()) == null) {
                                continue;
                            }
                            
                            // Generate thumbnail key
                            String key = null;
                            
                            try {
                                // The key comes from the media file, not the thumbnail, so a later
                                // ThumbnailCache.keyFor on the same file matches this entry.
                                key = ThumbnailCache.keyFor(new File(curPath));
                            } catch (Throwable ignored) {
                                // Ignored
                            }
                            
                            if (key == null) {
                                // Act as if the file has no thumbnail if the key can't be generated
                                continue;
                            }
                            
                            try {
                                ThumbnailIndexer.pathsByKey.put(key, thumbFile);
                                // Drops the mapped path for this id so later rows with the same id
                                // do not remap it.
                                idAndPath.removeValue(id, curPath);
                            } catch (Throwable ignored) {
                                // Ignored
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            
        } catch (Throwable e) {
            // Ignored
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }
}
