package it.medieval.dualfm_xt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

//..............................................................................
public final class MimeTypeDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener
{
	//--------------------------------------------------------------------------
	// Members
	//--------------------------------------------------------------------------
	private final AutoCompleteTextView input;
	private final InputCallback        callback;
	
	//--------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------
	@SuppressWarnings("unchecked")
	private MimeTypeDialog(final AutoCompleteTextView view, final InputCallback target)
	{
		String[] types = null;
		
		this.input = view;
		this.callback = target;
		
		// Any reflection failure leaves types null, and the field then accepts text without
		// suggestions.
		try {
			final Class<?>  cls = Class.forName("android.webkit.MimeTypeMap");
			final Field     fld = cls.getDeclaredField("mExtensionToMimeTypeMap");
			fld.setAccessible(true);
			HashMap<String, String> map =
			(HashMap<String, String>)fld.get(MimeTypeMap.getSingleton());
			// Putting the map's values into a set removes duplicates, since many extensions share
			// one type.
			HashSet<String> set = new HashSet<String>(map.values());
			addWildcardTypes(set);
			types = set.toArray(new String[0]);
			Arrays.sort(types);
		}
		catch (Throwable thr) {
		}
		
		if (types != null) {
			this.input.setAdapter(new ArrayAdapter<String>(view.getContext(),
			android.R.layout.simple_dropdown_item_1line, types));
			// Suggestions start after one typed character.
			this.input.setThreshold(1);
		}
	}
	
	//--------------------------------------------------------------------------
	// Creator
	//--------------------------------------------------------------------------
	public static final void showMimeTypeInput(final Context context, final Object initValue, final InputCallback callback)
	{
		final View                     layout = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.inputbox_auto, null);
		final AutoCompleteTextView       edit = (AutoCompleteTextView)layout.findViewById(R.id.inputbox_id_value);
		final MimeTypeDialog          inputBox = new MimeTypeDialog(edit, callback);
		
		// An Integer is a string resource id. Any other value must be null or a CharSequence,
		// because this cast runs outside the try and would throw before the dialog is built.
		if (initValue instanceof Integer) edit.setText((Integer)initValue);
		else edit.setText((CharSequence)initValue);
		((TextView)layout.findViewById(R.id.inputbox_id_prompt)).setText(R.string.open_mime_title);
		
		// Selects everything so that typing replaces the initial value.
		edit.selectAll();
		
		// Failures while building or showing the dialog are swallowed, and no callback follows.
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			
			builder.setNegativeButton(R.string.common_cancel, inputBox);
			builder.setPositiveButton(R.string.common_ok, inputBox);
			builder.setOnCancelListener(inputBox);
			builder.setTitle(R.string.context_openas_user);
			builder.setIcon(R.drawable.file_ghost);
			builder.setView(layout);
			
			builder.show();
		}
		catch (Throwable thr) {
		}
	}
	
	//--------------------------------------------------------------------------
	// Utilities
	//--------------------------------------------------------------------------
	private static final void addWildcardTypes(final HashSet<String> set)
	{
		final HashSet<String> temp = new HashSet<String>(set);
		
		for (final String val : temp)
		{
			int pos = val.indexOf('/');
			if (pos != -1) {
				set.add(val.substring(0, pos + 1) + '*');
			}
		}
		set.add("*/*");
	}
	
	//--------------------------------------------------------------------------
	// DialogInterface.OnCancelListener interface
	//--------------------------------------------------------------------------
	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		// Back or a tap outside the dialog counts as cancel.
		this.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
	
	//--------------------------------------------------------------------------
	// DialogInterface.OnClickListener interface
	//--------------------------------------------------------------------------
	@Override
	public final void onClick(final DialogInterface dialog, final int id)
	{
		// Uses the same routing as InputBoxDialog but has no neutral button.
		if ((id             ==    DialogInterface.BUTTON_POSITIVE)  && 
		    (this.callback  !=   null)        && 
		    (this.input     !=   null))
		{
			this.callback.onTextEntered(this.input.getText().toString());
		}
		if ((id             ==    DialogInterface.BUTTON_NEGATIVE)  && 
		    (this.callback  instanceof CancellableInputCallback))
		{
			((CancellableInputCallback)this.callback).onInputCancelled();
		}
	}
}
