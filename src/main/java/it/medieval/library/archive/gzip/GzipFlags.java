/*
 * Wraps a gzip flag byte and reads or writes single bits: bit 0 text, 1 header CRC, 2 extra field,
 * 3 name, 4 comment. The no-argument constructor starts with every bit clear.
 */
package it.medieval.library.archive.gzip;

final class GzipFlags {
    
    private byte flags;
        
    public GzipFlags () {}
    
    public GzipFlags (byte flags) {
        this.flags = flags;
    }
    
    private final void setBit (int bit, boolean value) {
        // Clears the bit, then sets it only when value is true. For example, setting bit 3 on 0
        // gives 0x08, and clearing it again gives 0.
        flags = (byte) ((flags & ~(1 << bit)) | (!value? 0x00: 1 << bit));
    }
    
    private final boolean isBitSet (int bit) {
        return (flags & (1 << bit)) != 0;
    }
    
    public final byte toByte () {
        return flags;
    }
    
    public final void setNamePresent (boolean set) {
        setBit (3,  set);
    }
    
    public final void setCommentPresent (boolean set) {
        setBit (4,  set);
    }
    
    public final boolean isText () {
        return isBitSet (0);
    }
    
    public final boolean isHeaderCrc () {
        return isBitSet (1);
    }
    
    public final boolean hasExtra () {
        return isBitSet (2);
    }
    
    public final boolean hasName () {
        return isBitSet (3);
    }
    
    public final boolean hasComment () {
        return isBitSet (4);
    }
    
}
