/*
 * Orders file entries by the extension from getFileName().getExtension(false), ignoring case, so
 * JPG and jpg tie.
 */
package it.medieval.dualfm_xt.files.sort;

import it.medieval.library.vfs.FileEntry;

import java.util.Comparator;

final class NameComparator implements Comparator {
    @Override
    public final int compare(Object x, Object y) {
        FileEntry xx = (FileEntry) x;
        FileEntry yy = (FileEntry) y;
        
        return xx.getFileName().getExtension (false).compareToIgnoreCase(yy.getFileName().getExtension (false));
    }
}
