/*
 * Orders file entries by an integer key computed per entry and returns the difference of the two
 * keys.
 */
package it.medieval.dualfm_xt.files.sort;

import it.medieval.dualfm_xt.FileType;
import it.medieval.dualfm_xt.FileTypes;
import it.medieval.library.vfs.FileEntry;

import java.util.Comparator;

final class TypeComparator implements Comparator {
    
    /**
     * isValid is tested before isDirectory, so an entry that is both takes the first branch. A
     * directory adds 0x10000 per location ordinal; ordinal 2 gives 0x20010000 + 0x20000 =
     * 0x20030000. Any other entry gets the largest int.
     */
    private static final int sortKey(FileEntry file) {
        int key;
        
        if(file.isValid()) {
            
            key  =  0x40010000;
            key += FileType.getCode (FileTypes.getFileType (file.toEntry ()));
            
        } else if(file.isDirectory()) {
            
            key  =  0x20010000;
            key += (0x00010000 * FileTypes.getLocationType(file.toEntry ()).ordinal());
            
        } else {
            key = Integer.MAX_VALUE;
        }
        
        return key;
    }
    
    @Override
    public final int compare(Object x, Object y) {
        FileEntry xx = (FileEntry) x;
        FileEntry yy = (FileEntry) y;
        
        int a = sortKey(xx);
        int b = sortKey(yy);
        
        return a - b;
    }
    
}
