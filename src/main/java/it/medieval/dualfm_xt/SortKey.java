package it.medieval.dualfm_xt;

/******************************************************************************
 * Sort key. Defines a field and a direction, only use immutables.            *
 ******************************************************************************/
public final class SortKey
{
  /****************************************************************************
   * Sort field.                                                                *
   ****************************************************************************/
  public final SortField field;
  
  /****************************************************************************
   * Sort direction: true means ascending, false descending.                    *
   ****************************************************************************/
  public final boolean ascending;
  
  /****************************************************************************
   * Creates an immutable sort key.                                           *
   ****************************************************************************/
  public SortKey(SortField field, boolean ascending)
  {
    // SortConfig copies share these instances, which only stays correct while both fields are
    // final. The field is stored as given, with no null check.
    this.field = field;
    this.ascending = ascending;
  }
}
