/*
 * Orders file entries by getSize, smallest first. Any negative size is clamped to zero, so it ties
 * with a zero-length file.
 */
package it.medieval.dualfm_xt.files.sort;

import it.medieval.library.vfs.FileEntry;

import java.util.Comparator;

final class DateComparator implements Comparator {
    @Override
    public final int compare(Object xO, Object yO) {
        FileEntry x = (FileEntry) xO;
        FileEntry y = (FileEntry) yO;
        
        long a = x.getSize ();
        long b = y.getSize ();
        
        if(a < 0) a = 0;
        if(b < 0) b = 0;
        
        return a > b? 1: a == b? 0: -1;
    }
}
