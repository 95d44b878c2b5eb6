package it.medieval.dualfm_xt;

/**
 * Receives single entries and results of list operations.
 */
public interface ResultListener
   {
   //
   // Invoked with a single entry.
   //
   
   public void onEntry(FileAction entry);
   
   //
   // Invoked with the result of an operation on a list.
   //

   public void onResult(int listId, String listPath, boolean forceTabFocus);
   }
