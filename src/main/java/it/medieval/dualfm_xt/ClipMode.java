package it.medieval.dualfm_xt;

// Current clipboard mode

public enum ClipMode {
    /**
     * This is what getMode reports when nothing is stored or after clear.
     */
    NONE,
    MOVE,
    COPY,
}
