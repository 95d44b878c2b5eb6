/*
 * Turns a SortKey into a comparator. Each field case picks the class whose compare reads that
 * field; for example, Size picks DateComparator, which compares getSize, and Name picks
 * ExtensionComparator, which compares getName.
 */
package it.medieval.dualfm_xt.files.sort;

import it.medieval.dualfm_xt.SortField;
import it.medieval.dualfm_xt.SortKey;

import java.util.Collections;
import java.util.Comparator;

public final class SortComparators {
        
    public static final Comparator createComparator(SortKey key) {
        Comparator ret = null;
        
        // A null key, or a field with no case below, leaves ret null, so callers must handle a
        // null comparator.
        if(key != null) {
            
            switch(key.field) {
                case Type:
                    ret = new TypeComparator();
                    break;
                case Name:
                    ret = new ExtensionComparator();
                    break;
                case Size:
                    ret = new DateComparator();
                    break;
                case Date:
                    ret = new SizeComparator();
                    break;
                case Ext:
                    ret = new NameComparator();
                    break;
            }
            
            // Only a comparator that was actually created is reversed. For example, Date with
            // ascending false puts the newest entries first.
            if(ret != null && !key.ascending ) {
                ret = Collections.reverseOrder(ret);
            }
        }
        
        return ret;
    }
    
}
