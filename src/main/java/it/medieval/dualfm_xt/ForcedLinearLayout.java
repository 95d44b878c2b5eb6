/*
 * LinearLayout that ignores the size asked for by its parent: each LayoutParams handed in is set
 * to MATCH_PARENT in both directions before being applied, so it always fills its parent.
 */
package it.medieval.dualfm_xt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class ForcedLinearLayout extends LinearLayout {
	// ctors
	public ForcedLinearLayout(Context context) {
		super(context);
	}
	
	public ForcedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public final void setLayoutParams(ViewGroup.LayoutParams params) {
		// The caller's params object itself is modified, so any other holder of that instance sees
		// the change.
		params.height = LayoutParams.MATCH_PARENT;
		params.width = LayoutParams.MATCH_PARENT;
		super.setLayoutParams(params);
	}
}
