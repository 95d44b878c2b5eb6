/*
 * The two layouts a file list can use, a list or a grid.
 */
package it.medieval.dualfm_xt.files;

public enum ViewMode {
    
    List,
    Grid,
    
}
