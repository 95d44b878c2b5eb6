/*
 * Draws an image view as a square tile with a one-pixel white outline. onMeasure copies the
 * measured width into the height, and onDraw paints the outline around the canvas clip bounds
 * after the image itself.
 */
package it.medieval.dualfm_xt.files;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class RectImageView extends ImageView {
    /**
     * Shared by every instance. The stroke style makes drawRect paint only the outline, not a
     * filled box.
     */
    private static final Paint borderPaint = new Paint();

    static {
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    private final Rect clipRect = new Rect();

    public RectImageView(final Context context) {
        super(context);
    }

    public RectImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RectImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        canvas.getClipBounds(clipRect);
        // Subtracting one keeps the right and bottom stroke inside the clip. For example, a
        // 100x100 clip draws the rectangle from 0,0 to 99,99.
        canvas.drawRect(clipRect.left, clipRect.top, clipRect.right - 1, clipRect.bottom - 1, borderPaint);
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is forced to the measured width, so the view is square whatever height the parent
        // offered.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
