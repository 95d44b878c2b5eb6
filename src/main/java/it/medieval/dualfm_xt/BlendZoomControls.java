/*
 * Zoom controls drawn semi-transparent: dispatchDraw renders the children into an offscreen layer
 * with alpha 192 of 255 and blends it onto the canvas when restored.
 */
package it.medieval.dualfm_xt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ZoomControls;

public final class BlendZoomControls extends ZoomControls {
	// ctors
	public BlendZoomControls(Context context) {
		super(context);
	}
	
	public BlendZoomControls(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected final void dispatchDraw(Canvas canvas) {
		Rect rect = canvas.getClipBounds();
		int countCopy = canvas.saveLayerAlpha(
				rect.left, rect.top, rect.right, rect.bottom, 
				192, 20);
		
		super.dispatchDraw(canvas);
		
		// Pops the layer and composites it; without this the canvas save stack stays unbalanced.
		canvas.restoreToCount(countCopy);
	}
}
