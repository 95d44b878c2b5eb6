/*
 * Orders file entries alphabetically by getName, ignoring case, so "b.txt" and "B.TXT" compare
 * equal.
 */
package it.medieval.dualfm_xt.files.sort;

import it.medieval.library.vfs.FileEntry;

import java.util.Comparator;

final class ExtensionComparator implements Comparator {
    @Override
    public final int compare(Object x, Object y) {
        FileEntry xx = (FileEntry) x;
        FileEntry yy = (FileEntry) y;
        
        return xx.getName().compareToIgnoreCase(yy.getName());
    }
}
