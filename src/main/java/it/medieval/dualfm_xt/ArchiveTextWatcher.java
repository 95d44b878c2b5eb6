/*
 * Reacts to each edit in an archive dialog field by asking the dialog to revalidate OK. For the
 * first password field it also enables the confirmation and level controls only while a password
 * is present. Subclasses may override afterTextChanged.
 */
package it.medieval.dualfm_xt;

import android.text.Editable;
import android.text.TextWatcher;

class ArchiveTextWatcher implements TextWatcher
{
    final ArchiveDialog dialog;
    private final boolean             updatesLevels;
    
    public ArchiveTextWatcher(final ArchiveDialog dialog, final boolean updateLevels)
    {
        super();
        
        this.dialog = dialog;
        this.updatesLevels = updateLevels;
    }
    
    @Override
    public void afterTextChanged(final Editable s)
    {
    }
    
    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
    {
    }
    
    @Override
    public final synchronized void onTextChanged(final CharSequence s, final int start, final int before, final int count)
    {
        if (this.updatesLevels)
        {
            // Emptying the password also empties the confirmation, so the confirmation never keeps
            // text while it is disabled.
            final boolean hasPass = s.length() > 0;
            
            if (hasPass == false)
                this.dialog.pass2Field.setText("");
            
            this.dialog.pass2Label.setEnabled(hasPass);
            this.dialog.pass2Field.setEnabled(hasPass);
            this.dialog.levelLabel.setEnabled(hasPass);
            this.dialog.levelSpinner.setEnabled(hasPass);
        }
        
        this.dialog.updateOkButton();
    }
}
