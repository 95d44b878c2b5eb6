package it.medieval.dualfm_xt;

/**
 * A user action run without arguments or result.
 */
public interface Action
   {
   //
   // Invoked to run the user action.
   //
   
   public void run();
   }
