/*
 * Holds five public constant arrays of consecutive integer ids, with 3, 14, 4, 11 and 4 values.
 * Each array continues where the previous one stops, so no id repeats or is skipped across them.
 */
package it.medieval.dualfm_xt;

// Attribute resource id arrays.
public final class AttrIds
{
   public static final int[] attrIdsFirst  = new int[] {
      2130771968,
      2130771969,
      2130771970,
   };
   
   public static final int[] attrIdsSecond = new int[] {
      2130771971,
      2130771972,
      2130771973,
      2130771974,
      2130771975,
      2130771976,
      2130771977,
      2130771978,
      2130771979,
      2130771980,
      2130771981,
      2130771982,
      2130771983,
      2130771984,
   };
   
   public static final int[] attrIdsThird = new int[] {
      2130771985,
      2130771986,
      2130771987,
      2130771988,
   };

   public static final int[] attrIdsFourth = new int[] {
      2130771989,
      2130771990,
      2130771991,
      2130771992,
      2130771993,
      2130771994,
      2130771995,
      2130771996,
      2130771997,
      2130771998,
      2130771999,
   };

   /**
    * Starts right after the last id of attrIdsFourth.
    */
   public static final int[] iconMenuViewAttrs = new int[] {
      2130772000,
      2130772001,
      2130772002,
      2130772003,
   };
}
