package it.medieval.dualfm_xt;

/**
 * Receives the outcome of TypeDialog, including cancel.
 */
public interface TypeDialogListener
   {
   //
   // Invoked after receiving the type selection from user.
   //
   
   public void onTypesChosen(java.util.List types, boolean includeFolders);
   }
