/*
 * Shows a dialog with an HTML message and a check-box, and stores the check-box state in AppPrefs.
 * showIfNeeded opens it only while AppPrefs.isSpotMessage() returns false. One instance is the
 * click listener for both buttons, so onClick saves the check-box, and that value then gates later
 * showIfNeeded calls. The positive button also opens a store page.
 */
package it.medieval.dualfm_xt;

//
// License Spot Dialog.
//

public final class SpotDialog implements android.content.DialogInterface.OnClickListener {
  private final android.view.View       dialogView;
  private final android.widget.CheckBox checkBox;
  private final android.content.Context context;
  
  //
  // Constructor.
  //

  private SpotDialog(final android.content.Context context) {
    final android.view.LayoutInflater inflater = (android.view.LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

    this.dialogView = inflater.inflate(R.layout.spot_dialog, null);
    this.context = context;

    //
    // Set up the check-box.
    //

    this.checkBox = (android.widget.CheckBox) this.dialogView.findViewById(R.id.dialog_spot_id_check);
    // The box starts checked when the preference is already set, so reopening through show keeps
    // the earlier choice.
    this.checkBox.setChecked(AppPrefs.isSpotMessage());

    //
    // Set spot message.
    //

    final android.widget.TextView textView = (android.widget.TextView) this.dialogView.findViewById(R.id.dialog_spot_id_text);
    // The placeholder in the string resource is replaced before HTML parsing, so the link target
    // ends up inside the parsed markup.
    textView.setText(android.text.Html.fromHtml(context.getResources().getString(R.string.dialog_spot_message).replace("%%URL%%", "com.example.license")));
    // Without this movement method, links in the parsed HTML would not respond to taps.
    textView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
  }

  //
  // Show the license spot dialog.
  //
  
  public static final void show(final android.content.Context context) {
    final SpotDialog spotDialog = new SpotDialog(context);
    final android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);

    alertDialog.setNegativeButton(R.string.common_continue, spotDialog);
    alertDialog.setPositiveButton(R.string.common_market, spotDialog);
    alertDialog.setTitle(R.string.dialog_spot_title);
    alertDialog.setIcon(R.drawable.icon_purchase);
    alertDialog.setView(spotDialog.dialogView);
    alertDialog.show();
  }

  //
  // Show the license spot dialog, if the user has not disabled it.
  //
  
  public static final void showIfNeeded(final android.content.Context context) {
    if (!AppPrefs.isSpotMessage()) {
      show(context);
    }
  }

  /*
   * (non-Javadoc)
   * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
   */
  
  @Override
  public final void onClick(final android.content.DialogInterface dialog, final int which) {
    // Runs for both buttons. Closing the dialog without pressing a button does not reach this
    // method, so the state is then not saved.
    AppPrefs.setSpotMessage(this.checkBox.isChecked());

    if (which == android.content.DialogInterface.BUTTON_POSITIVE) {
      try {
        context.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.example.license")));
      }
      catch (final Throwable t) {
        // Ignore all errors, no market app !
      }
    }
  }
}
