/*
 * Wraps a partial CPU wake lock and a screen wake lock behind static synchronized methods. init
 * creates both locks once and reads the two power preferences. acquire and release always track
 * the hold count but touch the CPU lock only while active, and setActive brings the lock in line
 * with that count when the setting changes. acquireScreenLock wakes the screen briefly when wake
 * is enabled.
 */
package it.medieval.dualfm_xt;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

public final class WakeLockManager
{
   private static PowerManager powerManager;
   private static WakeLock screenLock;
   private static WakeLock cpuLock;

   private static boolean active;
   private static boolean wakeEnabled;
   private static int holdCount;

   public static final synchronized void init(Context context)
   {
      // Runs only while any of the three fields is null, so a failed init can be retried.
      if (!isReady())
      {
         try
         {
            final PowerManager lockManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            final WakeLock wakeLock = lockManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "DualFM_WU");
            final WakeLock powerLock = lockManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DualFM_WL");
            
            // With reference counting, each acquire needs its own release, and the loops in
            // setActive rely on this.
            powerLock.setReferenceCounted(true);            
            AppPrefs.init(context);

            final boolean wakeEnabled = AppPrefs.isPowerWake();
            final boolean active = AppPrefs.isPowerLock();
            
            WakeLockManager.holdCount = 0;
            WakeLockManager.powerManager = lockManager;
            WakeLockManager.screenLock = wakeLock;
            WakeLockManager.cpuLock = powerLock;
            WakeLockManager.wakeEnabled = wakeEnabled;
            WakeLockManager.active = active;
         }
         
         catch (Throwable e)
         {
         }
      }
   }
   
   private static synchronized boolean isReady()
   {
      return !(powerManager == null || screenLock == null || cpuLock == null);
   }
   
   private static synchronized boolean isActive()
   {
      return active;
   }

   private static synchronized boolean isWakeEnabled()
   {
      return wakeEnabled;
   }
   
   public static final synchronized void setActive(boolean value)
   {
      if (value != active)
      {
         // Only one branch runs, because active is updated after both tests. Turning off releases
         // until the lock is no longer held; turning on acquires once per outstanding hold.
         // Example: two acquire calls while inactive, then setActive(true), take the lock twice,
         // and two later release calls give it back.
         if (active == true)
         {
            try
            {
               while (cpuLock.isHeld())
                  cpuLock.release();
            }

            catch (Throwable e)
            {
            }
         }
         
         if (active == false)
         {
            try
            {
               for (int refIndex = 0; refIndex < holdCount; ++refIndex)
                  cpuLock.acquire();
            }

            catch (Throwable e)
            {
            }
         }

         active = value;
      }
   }

   public static final synchronized boolean acquire()
   {
      // Counted even while inactive or before init, so a later setActive(true) knows how many
      // holds to restore. Without init, the lock call fails into the catch and false is returned.
      ++holdCount;

      if (isActive() == true)
      {
         try
         {
            cpuLock.acquire();
            return true;
         }
      
         catch (Throwable e)
         {
         }
      }
   
      return false;
   }

   public static final synchronized void setWakeEnabled(boolean value)
   {
      if (value != wakeEnabled)
      {
         wakeEnabled = value;
      }
   }
   
   public static final synchronized boolean release()
   {
      --holdCount;
      
      if (isActive() == true)
      {
         try
         {
            cpuLock.release();
            return true;
         }
      
         catch (Throwable e)
         {
         }
      }
   
      return false;
   }
   
   public static final synchronized void acquireScreenLock()
   {
      if (isWakeEnabled() == true)
      {
         try
         {
            // The 10000 ms timeout lets the screen lock lapse on its own, so no release follows
            // here.
            screenLock.acquire(10000);
         }
      
         catch (Throwable e)
         {
         }
      }
   }
}
