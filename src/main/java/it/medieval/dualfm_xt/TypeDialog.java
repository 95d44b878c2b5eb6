/*
 * Lets the user pick file types, plus a folder entry, through one check-box per TYPES entry, and
 * turns type lists into short display text. show builds the dialog. The instance then listens to
 * the three dialog buttons, to cancel, and to the select-all, select-none and invert buttons. On
 * close, onClick reports to TypeDialogListener: the checked categories for OK, the defaults from
 * selectDefaultTypes for reset, and null for cancel or back. The folder check-box is the one whose
 * tag is null, and it maps to the includeFolders flag in both directions.
 */
package it.medieval.dualfm_xt;

public final class TypeDialog implements android.content.DialogInterface.OnCancelListener, android.content.DialogInterface.OnClickListener, android.view.View.OnClickListener
   {
   /**
    * Order here sets both the check-box order and the order of names in describeTypes. The
    * null-category entry is driven by the includeFolders flag, not by the list; FileType.UNKNOWN is
    * a separate list entry.
    */
   private final static TypeEntry[]                TYPES        = new TypeEntry[]
   {
      new TypeEntry(R.string.type_full_folder,      R.string.type_short_folder,         null),
      new TypeEntry(R.string.type_full_image,       R.string.type_short_image,          FileType.IMAGE),
      new TypeEntry(R.string.type_full_audio,       R.string.type_short_audio,          FileType.AUDIO),  
      new TypeEntry(R.string.type_full_video,       R.string.type_short_video,          FileType.VIDEO),  
      new TypeEntry(R.string.type_full_archive,     R.string.type_short_archive,        FileType.ARCHIVE),
      new TypeEntry(R.string.type_full_document,    R.string.type_short_document,       FileType.DOC),    
      new TypeEntry(R.string.type_full_application, R.string.type_short_application,    FileType.APP),    
      new TypeEntry(R.string.type_full_font,        R.string.type_short_font,           FileType.FONT),    
      new TypeEntry(R.string.type_full_theme,       R.string.type_short_theme,          FileType.THEME),    
      new TypeEntry(R.string.type_full_database,    R.string.type_short_database,       FileType.DATABASE),    
      new TypeEntry(R.string.type_full_unknown,     R.string.type_short_unknown,        FileType.UNKNOWN),
   };
   
   private final android.view.View                 dialogView;
   private final TypeDialogListener                listener;
   private final int                               dialogId;
   /**
    * Parallel to TYPES: box i belongs to TYPES[i], and its tag holds that entry's category.
    */
   private final android.widget.CheckBox[]         checkBoxes;
   private final android.widget.Button             selectAllButton;
   private final android.widget.Button             selectNoneButton;
   private final android.widget.Button             invertButton;
   
   //
   // Create a dialog window to choose the search file types.
   //     
   
   private TypeDialog(final android.content.Context context, final java.util.List types, final boolean includeFolders, final TypeDialogListener listener)
      {
      this.listener = listener;
      this.dialogId = 0;             
      this.dialogView = ((android.view.LayoutInflater)context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.type_dialog, null);
      
      //
      // Load the layout.
      //
           
      final android.widget.LinearLayout checkBoxLayout = (android.widget.LinearLayout)this.dialogView.findViewById(R.id.dialog_type_id_layout);
      this.selectAllButton = (android.widget.Button)this.dialogView.findViewById(R.id.dialog_type_id_select_all);
      this.selectNoneButton = (android.widget.Button)this.dialogView.findViewById(R.id.dialog_type_id_select_none);
      this.invertButton = (android.widget.Button)this.dialogView.findViewById(R.id.dialog_type_id_select_invert);
      this.selectAllButton.setOnClickListener(this);
      this.selectNoneButton.setOnClickListener(this);
      this.invertButton.setOnClickListener(this);
      
      //
      // Create all check-boxes.
      //
      
      this.checkBoxes = new android.widget.CheckBox[TYPES.length];
      int i = 0;
      
      // The index i advances with the loop, so each box matches its TYPES entry, and boxes are
      // added to the layout in TYPES order.
      for (TypeEntry type : TYPES)
         {
         this.checkBoxes[i] = new android.widget.CheckBox(context);
         this.checkBoxes[i].setTextAppearance(context, R.style.TextSearchDialogCheck);      
         this.checkBoxes[i].setText(type.fullNameRes);
         // The tag carries the category to the setup loop and to onClick, so no index lookup is
         // needed later.
         this.checkBoxes[i].setTag(type.category);
         checkBoxLayout.addView(this.checkBoxes[i], android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT); 
         i++;
         }

      //
      // Initialize the view.
      //
      
      for (android.widget.CheckBox checkBox : this.checkBoxes)
         {
         final FileType category = (FileType)checkBox.getTag();
         
         if (category != null)
            {         
            // A null list leaves every category box unchecked; contains compares FileType values
            // with equals.
            checkBox.setChecked((types != null) && (types.contains(category)));
            }
         else
            {
            // A null tag marks the folder box, which follows includeFolders instead of the list.
            checkBox.setChecked(includeFolders);
            }
         }
      }
   
   //
   // Get a short and human readable representation of the provided file type.
   //
   
   public static final String describeType(final FileType type)
      {
      // Linear scan of TYPES; the first entry whose non-null category matches wins.
      for (TypeEntry entry : TYPES)
         {
         // The non-null check keeps a null type from matching the folder entry, so null falls
         // through to the unknown text.
         if ((entry.category != null) && (entry.category == type))
            {
            String value = AppResources.getString(entry.shortNameRes);
            
            if ((value != null) && (value.length() > 0))
               {
               // Uppercases only the first char, so a short name such as abc becomes Abc; an empty
               // or null string is returned as is.
               value = Character.toUpperCase(value.charAt(0)) + value.substring(1);               
               }
            
            return value;
            }
         }
            
      // Reached for null or for a type with no entry. This text is returned as stored, without the
      // first-letter uppercasing.
      return AppResources.getString(R.string.type_short_unknown);
      }
   
   //
   // Get a short and human readable representation of the provided files types. If no type
   // is selected, the method returns the 'undefined' string.
   //
   
   public static final String describeTypes(final java.util.List types, final boolean includeFolders)
      {
      final StringBuilder names = new StringBuilder();
      
      for (TypeEntry entry : TYPES)
         {
         // Walks TYPES, not the list, so output follows TYPES order and each name appears at most
         // once. For example, types [VIDEO, IMAGE, IMAGE] with includeFolders true yields the
         // folder, image and video short names, in that order.
         if (((entry.category != null) && (types != null) && (types.contains(entry.category))) || ((entry.category == null) && (includeFolders)))
            {
            // Adds the separator only between names, never before the first one.
            if (names.length() > 0)
               {
               names.append(", ");               
               }
            
            names.append(AppResources.getString(entry.shortNameRes));
            }
         }
      
      if (names.length() > 0)
         {
         // Only the first char of the whole string is uppercased, and later names keep their
         // stored case, so abc, def becomes Abc, def.
         names.setCharAt(0, Character.toUpperCase(names.charAt(0)));
         }
      else
         {
         // Nothing matched, including a null list with includeFolders false.
         names.append(AppResources.getString(R.string.common_undefined));
         }
      
      return names.toString();
      }

   //
   // Create the dialog window.
   //
   
   public static final void show(final android.content.Context context, final java.util.List types, final boolean includeFolders, final TypeDialogListener listener)
      {
      // One instance holds the view and serves as every listener, so the button handlers can read
      // its check-boxes.
      final TypeDialog typeDialog = new TypeDialog(context, types, includeFolders, listener);
      final android.app.AlertDialog.Builder typeAlertDialog = new android.app.AlertDialog.Builder(context);
      
      typeAlertDialog.setNegativeButton(R.string.common_cancel, typeDialog);
      typeAlertDialog.setNeutralButton(R.string.common_reset, typeDialog);
      typeAlertDialog.setPositiveButton(R.string.common_ok, typeDialog);
      // Back or an outside touch routes to onCancel, which reports the same result as the cancel
      // button.
      typeAlertDialog.setOnCancelListener(typeDialog);
      typeAlertDialog.setIcon(R.drawable.icon_type);
      typeAlertDialog.setView(typeDialog.dialogView);
      typeAlertDialog.setTitle(R.string.search_type);
      typeAlertDialog.show();
      }
   
   //
   // Fill the types list with the default types. The method returns always false.
   //
   
   public static final boolean selectDefaultTypes(final java.util.List types)
      {      
      if (types != null)
         {
         // Existing entries are removed first, so the list holds exactly these five afterwards.
         types.clear();
         types.add(FileType.IMAGE);
         types.add(FileType.AUDIO);
         types.add(FileType.VIDEO);
         types.add(FileType.ARCHIVE);
         types.add(FileType.DOC);
         }
      
      // Always false; the neutral button also passes false as includeFolders.
      return false;
      }
   
   /*
    * (non-Javadoc)
    * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
    */
   
   @Override
   public final void onCancel(final android.content.DialogInterface dialog)
      {
      // Cancel is mapped to the negative button, so the listener gets null once.
      this.onClick(dialog, android.content.DialogInterface.BUTTON_NEGATIVE);      
      }

   /*
    * (non-Javadoc)
    * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
    */
   
   @Override
   public final void onClick(final android.content.DialogInterface dialog, final int which)
      {
      // Without a listener, the choice is discarded for every button.
      if (this.listener != null)
         {
         if (which == android.content.DialogInterface.BUTTON_POSITIVE)
            {
            // A fresh list is built each time. OK with nothing checked sends an empty list and
            // false, unlike cancel, which sends null.
            final java.util.ArrayList types = new java.util.ArrayList();
            boolean includeFolders = false;
                        
            for (android.widget.CheckBox checkBox : this.checkBoxes)
               {
               if (checkBox.isChecked())
                  {
                  final FileType category = (FileType)checkBox.getTag();
                  
                  if (category == null)
                     {
                     includeFolders = true;
                     }
                  else
                     {
                     // Categories are added in check-box order, which is TYPES order, whatever
                     // order the original list had.
                     types.add(category);
                     }
                  }
               }
            
            this.listener.onTypesChosen(types, includeFolders);
            }
         else if (which == android.content.DialogInterface.BUTTON_NEUTRAL)
            {
            final java.util.ArrayList types = new java.util.ArrayList();
            selectDefaultTypes(types);
            // Reset reports the five defaults directly; the check-boxes are not updated, since the
            // dialog closes on any button.
            this.listener.onTypesChosen(types, false);               
            }
         else if (which == android.content.DialogInterface.BUTTON_NEGATIVE)
            {
            // Null, rather than an empty list, separates cancel from an OK with no boxes checked.
            this.listener.onTypesChosen(null, false);            
            }
         }
      }

   /*
    * (non-Javadoc)
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */
   
   @Override
   public final void onClick(final android.view.View v)
      {
      // Also checks the folder box, since it is one of the checkBoxes.
      if (v == this.selectAllButton)
         {
         for (android.widget.CheckBox checkBox : this.checkBoxes)
            {
            checkBox.setChecked(true);
            }
         }
      
      if (v == this.selectNoneButton)
         {
         for (android.widget.CheckBox checkBox : this.checkBoxes)
            {
            checkBox.setChecked(false);
            }
         }
      
      if (v == this.invertButton)
         {
         for (android.widget.CheckBox checkBox : this.checkBoxes)
            {
            // Flips each box on its own, so the folder box inverts along with the rest.
            checkBox.setChecked(!checkBox.isChecked());
            }
         }
      }
   }
