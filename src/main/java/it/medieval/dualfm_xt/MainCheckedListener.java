/*
 * Forwards every checked-state change to owner.refreshUI, whichever button changed and whatever
 * its new state.
 */
package it.medieval.dualfm_xt;

import android.widget.CompoundButton;

final class MainCheckedListener implements CompoundButton.OnCheckedChangeListener
{
   final AMain owner;
   
   MainCheckedListener(AMain owner)
   {
      this.owner = owner;
   }
   
   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
   {
      owner.refreshUI();
   }
}
