/*
 * Runs at most one SearchThread at a time. Both start methods do nothing while current is set, and
 * the thread clears current in its finally block, which frees the slot for the next run.
 */
package it.medieval.dualfm_xt;

import java.util.concurrent.atomic.AtomicReference;

public final class SearchLauncher
{
   static final AtomicReference<Thread> current = new AtomicReference<Thread>();
   
   public static final synchronized void start(String folder)
   {
      if (current.get() == null)
      {
         SearchThread instance = new SearchThread(folder);

         current.set(instance);
         instance.start();
      }
   }
   
   public static final synchronized void startWithLimit(String folder, long sizeLimit)
   {
      if (current.get() == null)
      {
         SearchThread instance = new SearchThread(folder, sizeLimit);
         
         current.set(instance);
         instance.start();         
      }
   }
}
