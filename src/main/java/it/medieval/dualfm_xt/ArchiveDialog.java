/*
 * Builds and runs the dialog that collects settings for a new archive: file name, an optional
 * password with confirmation, encryption level and compression level. The private constructor
 * inflates the form and wires text watchers that enable fields and revalidate OK on each edit.
 * showDialog then creates the AlertDialog and hands its OK button to the instance, so validation
 * can take effect. The same instance listens for OK, Cancel and cancellation, and reports either
 * an ArchiveSettings or null to the ArchiveCallback with the caller's requestId and tag. Which
 * controls are visible depends on the archive format.
 */
package it.medieval.dualfm_xt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import it.medieval.library.vfs.FileName;
import it.medieval.library.vfs.archive.ArchiveType;

public final class ArchiveDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener
{
    private final ArchiveCallback callback;
    private final int             requestId;
    private final Object          tag;
    private final ArchiveType     format;
    private final View            view;
    private final EditText        nameField;
    private final TextView        pass1Label;
    private final EditText        pass1Field;
    /**
     * Package-visible so ArchiveTextWatcher can clear, enable and disable the confirmation and
     * level controls.
     */
    final TextView                pass2Label;
    final EditText                pass2Field;
    final TextView                levelLabel;
    final Spinner                 levelSpinner;
    private final View            allLevelRow;
    private final SeekBar         levelBar;
    /**
     * Null until attachDialog runs after the dialog is shown; until then updateOkButton does
     * nothing.
     */
    private Button                okButton;
    
    private ArchiveDialog(final Context context, final ArchiveCallback callback, final ArchiveType format, final String archiveName,
            final int requestId, final Object tag)
    {
        this.view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.archive_dialog, null);
        this.requestId = requestId;
        this.callback = callback;
        this.tag = tag;
        this.format = format;
        this.nameField = (EditText)this.view.findViewById(R.id.dialog_archive_id_txt_name);
        this.pass1Label = (TextView)this.view.findViewById(R.id.dialog_archive_id_lbl_pass1);
        this.pass1Field = (EditText)this.view.findViewById(R.id.dialog_archive_id_txt_pass1);
        this.pass2Label = (TextView)this.view.findViewById(R.id.dialog_archive_id_lbl_pass2);
        this.pass2Field = (EditText)this.view.findViewById(R.id.dialog_archive_id_txt_pass2);
        this.levelLabel = (TextView)this.view.findViewById(R.id.dialog_archive_id_lbl_enlvl);
        this.levelSpinner = (Spinner)this.view.findViewById(R.id.dialog_archive_id_cmb_enlvl);
        this.allLevelRow = this.view.findViewById(R.id.dialog_archive_id_all_level);
        this.levelBar = (SeekBar)this.view.findViewById(R.id.dialog_archive_id_bar_level);
        
        // The spinner starts disabled; the first password field's watcher enables it once that
        // field holds text.
        this.levelSpinner.setEnabled(false);
        // The name field's watcher only revalidates OK. Both password fields also filter their
        // characters, and only the first one toggles the confirmation and level controls.
        this.nameField.addTextChangedListener(new ArchiveTextWatcher(this, false));
        this.pass1Field.addTextChangedListener(new ArchiveNameFilter(this, true));
        this.pass2Field.addTextChangedListener(new ArchiveNameFilter(this, false));
        // 5 is the minimum password length, the same figure checked by updateOkButton and onClick.
        this.pass1Field.setHint(String.format(AppResources.getString(R.string.archive_dialog_pass1_hint), 5));
        this.pass2Field.setHint(String.format(AppResources.getString(R.string.archive_dialog_pass2_hint), 5));
        
        // Cases fall through on purpose. Tar hides the level row and everything GZip hides, GZip
        // hides the password and encryption controls, and all three set the compression bar. The
        // bar runs from 0 to 8 and starts at 4, which onClick turns into levels 1 to 9 with 5 as
        // the default.
        switch (format)
        {
            case Tar:
                this.allLevelRow.setVisibility(View.GONE);
            case GZip:
                this.pass1Label.setVisibility(View.GONE);
                this.pass1Field.setVisibility(View.GONE);
                this.pass2Label.setVisibility(View.GONE);
                this.pass2Field.setVisibility(View.GONE);
                this.levelLabel.setVisibility(View.GONE);
                this.levelSpinner.setVisibility(View.GONE);
            case Zip:
                this.levelBar.setMax(8);
                this.levelBar.setProgress(4);
                break;
        }
        
        String fileName;
        FileName    fn;
        
        // Without a suggested name, File is used as the base name.
        if (archiveName == null)
            fileName = "File";
        else
            fileName = archiveName;
        
        switch (format)
        {
            case Zip:
                fn = new FileName(fileName);
                fn.setExtension("zip");
                fileName = fn.toString();
                break;
            case Tar:
                fn = new FileName(fileName);
                fn.setExtension("tar");
                fileName = fn.toString();
                break;
            // GZip keeps the whole name and appends .gz, so report.txt becomes report.txt.gz. Zip
            // and Tar set the extension through FileName instead.
            case GZip:
                fileName = fileName + ".gz";
                break;
        }
        
        // Setting the text fires the name watcher, but okButton is still null here, so OK is first
        // validated in attachDialog.
        this.nameField.setText(fileName);
    }
    
    /**
     * OK needs a name that is not blank after trimming, and either no password or one of at least
     * 5 characters that matches the confirmation exactly. For example, abcd disables OK, abcde
     * confirmed as abcde enables it, and an empty password enables it whatever the confirmation
     * holds.
     */
    final synchronized void updateOkButton()
    {
        if (this.okButton != null)
        {
            final String fileName = this.nameField.getText().toString();
            final String pass1 = this.pass1Field.getText().toString();
            final String pass2 = this.pass2Field.getText().toString();
            
            if (fileName != null && pass1 != null && pass2 != null)
            {
                final int fileNameLen = fileName.trim().length();
                final int pass1Size = pass1.length();
                this.okButton.setEnabled((fileNameLen > 0)
                        && ((pass1Size == 0) || (pass1Size >= 5 && pass1.equals(pass2))));
            }
        }
    }
    
    /**
     * Looks up the positive button, which exists only once the dialog has been created and shown,
     * then runs the first validation. Any failure is ignored.
     */
    private final synchronized void attachDialog(final Dialog dialog)
    {
        if (dialog != null)
            try
            {
                this.okButton = (Button)dialog.findViewById(android.R.id.button1);
                this.updateOkButton();
            }
            catch (final Throwable t)
            {
                /* Ignore */
            }
    }
    
    /**
     * The format's toString fills the title, and the instance serves as both click and cancel
     * listener, so each way of closing the dialog reaches onClick.
     */
    public static final void showDialog(final Context context, final ArchiveCallback callback, final ArchiveType format, final String archiveName,
            final int requestId, final Object tag)
    {
        final String title = String.format(AppResources.getString(R.string.archive_dialog_title), format.toString());
        final ArchiveDialog dialog = new ArchiveDialog(context, callback, format, archiveName, requestId, tag);
        final AlertDialog.Builder adb = new AlertDialog.Builder(context);
        
        adb.setNegativeButton(R.string.common_cancel, dialog);
        adb.setPositiveButton(R.string.common_ok, dialog);
        adb.setOnCancelListener(dialog);
        adb.setIcon(R.drawable.file_archive);
        adb.setTitle(title);
        adb.setView(dialog.view);
        
        final AlertDialog window;
        
        (window = adb.create()).show();
        
        // Must follow show(), because the OK button is looked up in the shown window.
        dialog.attachDialog(window);
    }
    
    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        this.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // Without a callback, closing does nothing. Cancel, cancellation and any button other than
        // OK report null settings.
        if (this.callback != null)
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                final String fileName = this.nameField.getText().toString();
                final String pass = this.pass1Field.getText().toString();
                // The bar's progress of 0 to 8 maps to compression level 1 to 9; the default of 4
                // gives 5.
                final int compressionLevel = this.levelBar.getProgress() + 1;
                int encryptionLevel;
                
                // Spinner positions 1, 2 and 3 map to levels 3, 2 and 1, in reverse order;
                // position 0 or any other gives 0.
                switch (this.levelSpinner.getSelectedItemPosition())
                {
                    case 1:
                        encryptionLevel = 3;
                    break;
                    case 2:
                        encryptionLevel = 2;
                    break;
                    case 3:
                        encryptionLevel = 1;
                    break;
                    default:
                        encryptionLevel = 0;
                    break;
                }
                
                // Passwords shorter than the minimum length are dropped
                final String password = (pass == null || pass.length() >= 5) ? pass : null;
                
                this.callback.onResult(new ArchiveSettings(this.format, fileName, password, encryptionLevel, compressionLevel), this.requestId,
                        this.tag);
            }
            else
                this.callback.onResult(null, this.requestId, this.tag);
        }
    }
}
