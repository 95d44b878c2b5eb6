/*
 * Holds one clipboard for the whole process: a folder listing and whether it is to be moved or
 * copied. Both are stored in two static maps under a single fixed key. Every access is
 * synchronized on the class, and getMode reports NONE when no mode was set or after clear.
 */
package it.medieval.dualfm_xt;

import it.medieval.library.vfs.FolderListing;

import java.util.HashMap;

public final class ClipboardState {
    private static final HashMap<Integer, FolderListing> clips = new HashMap<Integer, FolderListing>();
    private static final HashMap<Integer, ClipMode> modes = new HashMap<Integer, ClipMode>();
    
    private static final Integer THIS_KEY = 0x1234;
    
    public static final synchronized FolderListing getClip() {
        return ClipboardState.clips.get(ClipboardState.THIS_KEY);
    }
    
    public static final synchronized void setClip(final FolderListing folder, final ClipMode mode) {
        ClipboardState.clips.put(ClipboardState.THIS_KEY, folder);
        ClipboardState.modes.put(ClipboardState.THIS_KEY, mode);
    }
    
    public static final synchronized ClipMode getMode() {
        final ClipMode mode = ClipboardState.modes.get(ClipboardState.THIS_KEY);
        
        return mode != null ? mode : ClipMode.NONE;
    }
    
    public static final synchronized boolean hasClip() {
        return ClipboardState.clips.get(ClipboardState.THIS_KEY) != null;
    }
    
    /**
     * Stores nulls rather than removing the entries; hasClip and getMode read a null the same as
     * an absent entry.
     */
    public static final synchronized void clear() {
        ClipboardState.clips.put(ClipboardState.THIS_KEY, null);
        ClipboardState.modes.put(ClipboardState.THIS_KEY, null);
    }
}
