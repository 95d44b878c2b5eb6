/*
 * Orders file entries by getLastModified, oldest first. Negative times are clamped to zero, so
 * they tie with zero and sort before every positive time.
 */
package it.medieval.dualfm_xt.files.sort;

import it.medieval.library.vfs.FileEntry;

import java.util.Comparator;

final class SizeComparator implements Comparator {
    @Override
    public final int compare(Object xO, Object yO) {
        FileEntry x = (FileEntry) xO;
        FileEntry y = (FileEntry) yO;
        
        long a = x.getLastModified ();
        long b = y.getLastModified ();
        
        if(a < 0) a = 0;
        if(b < 0) b = 0;
        
        return a > b? 1: a == b? 0: -1;
    }
}
