/*
 * Activity base that catches and discards any Throwable from the framework's back-press and
 * context-menu handling, so failures there never propagate out of these calls.
 */
package it.medieval.dualfm_xt;

import android.app.Activity;
import android.view.View;

public abstract class SafeActivity extends Activity {
	
	// ctor
	protected SafeActivity() { }
	
	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
		} catch (Throwable e) { }
	}
	
	@Override
	public void openContextMenu(View v) {
		try {
			super.openContextMenu(v);
		} catch (Throwable e) { }
	}
}
