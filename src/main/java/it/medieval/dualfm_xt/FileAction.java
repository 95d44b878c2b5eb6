/*
 * Enumerates twenty action kinds as plain constants with no data or behavior.
 */
package it.medieval.dualfm_xt;

public enum FileAction {
    TRANSFER,
    PASTE,
    REFRESH,
    ENTER,
    BACK,
    GOTO,
    HOME,
    BOOKMARK,
    DELETE,
    CREATEPATH,
    RENAME,
    SEARCH,
    SORT,
    TEMPORARY,
    STREAMING,
    INFO,
    O_ARCHIVE,
    N_ARCHIVE,
    T_ARCHIVE,
    E_ARCHIVE,
}
