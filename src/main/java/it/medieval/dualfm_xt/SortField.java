/*
 * Five sort fields whose declaration order matters, because SortConfig stores and prints each one
 * by its ordinal.
 */
package it.medieval.dualfm_xt;

/******************************************************************************
 * Available sort fields.                                                     *
 ******************************************************************************/
public enum SortField
{
  Type,
  Name,
  Size,
  Date,
  Ext,
}
