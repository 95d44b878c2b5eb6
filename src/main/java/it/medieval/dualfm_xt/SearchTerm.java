/*
 * Splits a token into its leading mode char and its lower-cased text.
 */
package it.medieval.dualfm_xt;

final class SearchTerm
{
   public final char mode;
   public final String text;
   
   public SearchTerm(String term)
   {
      this.mode = term.charAt(0);
      this.text = term.substring(1).toLowerCase();
   }
}
