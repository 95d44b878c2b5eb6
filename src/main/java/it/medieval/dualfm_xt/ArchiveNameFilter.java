/*
 * Limits a text field to a fixed character set by deleting every other character after each edit,
 * and keeps the parent watcher's enabling and OK validation. The set holds the chars that bytes
 * 0x00 to 0xFF decode to as Windows-1252, or in the platform default charset if that decoding
 * fails. It is kept sorted so each lookup is a binary search.
 */
package it.medieval.dualfm_xt;

import android.text.Editable;

import java.util.ArrayList;
import java.util.Collections;

final class ArchiveNameFilter extends ArchiveTextWatcher
{
    final ArchiveDialog                dialog;
    private final ArrayList<Character> allowedKeys;
    /**
     * Set while this watcher deletes characters, since each delete fires afterTextChanged again on
     * the same Editable.
     */
    private boolean                    updating;
    
    public ArchiveNameFilter(final ArchiveDialog dialog, final boolean updateLevels)
    {
        super(dialog, updateLevels);
        
        this.allowedKeys = new ArrayList<Character>();
        this.dialog = dialog;
        
        // Only characters representable in Windows-1252 are allowed
        final byte[] temp;
        String temp2;
        
        (temp = new byte[0x100])[0x00] = (byte)0x00;
        
        // Stores each index as its own byte, so temp holds every byte value from 0 to 255 in
        // order.
        for (int i = 1; i < temp.length; temp[i] = (byte)i++)
            ;
        
        try
        {
            temp2 = new String(temp, "Windows-1252");
        }
        catch (final Throwable t)
        {
            temp2 = new String(temp);
        }
        
        final char[] temp3 = temp2.toCharArray();
        
        for (final char element : temp3)
            this.allowedKeys.add(Character.valueOf(element));
        
        // Sorting is required for the binarySearch in afterTextChanged.
        Collections.sort(this.allowedKeys);
    }
    
    @Override
    public final void afterTextChanged(final Editable s)
    {
        if (this.updating == false)
        {
            this.updating = true;
            
            // Walking from the end keeps the indexes not yet visited valid after a delete.
            for (int i = s.length() - 1; i >= 0; --i)
                if (Collections.binarySearch(this.allowedKeys, Character.valueOf(s.charAt(i))) < 0)
                    s.delete(i, i + 1);
            
            this.updating = false;
        }
    }
}
