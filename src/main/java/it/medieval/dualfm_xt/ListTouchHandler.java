/*
 * Attaches one touch listener to every view of a file view and uses a GestureDetector only to spot
 * long presses on empty list space, which open the context menu registered on the anchor view.
 * onTouch must see each event first: it records the touched list and the item position under the
 * finger, then feeds the event to the detector, which later calls onLongPress. The other gesture
 * callbacks return false or do nothing.
 */
package it.medieval.dualfm_xt;

import android.content.Context;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import it.medieval.dualfm_xt.files.ViewFile;

//  Handles events on files list views
final class ListTouchHandler implements GestureDetector.OnGestureListener, View.OnTouchListener {
    final AMain          main;

    private final View anchorView; // view the context menu is opened on
    private final GestureDetector gestureDetector;

    private       AbsListView     listView;        // the list last touched
    /**
     * Holds INVALID_POSITION when the last touch fell outside every item.
     */
    private       int             touchedPosition; // item position under the last touch

    //  CONSTRUCTOR
    public ListTouchHandler(final AMain main,
                            final Context ctx,
                            final ViewFile fileView,
                            final View anchor) {
        this.main               = main;
        this.anchorView         = anchor;
        // Registering the anchor is what lets openContextMenu on it show a menu.
        main.registerForContextMenu(this.anchorView);
        // The detector calls back into this object, and because onDown returns false it reports
        // down events as not consumed, so the list keeps its own click and scroll handling.
        this.gestureDetector    = new GestureDetector(ctx,this);
        for (View v : fileView.getViews())
            v.setOnTouchListener(this);
    }

    /*                              onDown                                   */
    @Override
    public final boolean onDown(final MotionEvent e) {
        // Stub
        return false;
    }

    /*                              onFling                                  */
    @Override
    public final boolean onFling(final MotionEvent e1, final MotionEvent e2,
                                 final float velocityX,final float velocityY) {
        // Stub
        return false;
    }

    /*                              onLongPress                              */
    @Override
    public final void onLongPress(final MotionEvent e) {
        // Both the position recorded at the last touch and the long-press point must miss every
        // item: a press below the last row of a short list passes, and a press on a row does not.
        if ((this.touchedPosition == AdapterView.INVALID_POSITION) && (this.listView != null) &&
            (this.listView.pointToPosition((int)e.getX(),(int)e.getY()) == AdapterView.INVALID_POSITION)) {
            // Long press outside any item: open the context menu
            this.main.openContextMenu(anchorView);
            this.anchorView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
    }

    /*                              onScroll                                 */
    @Override
    public final boolean onScroll(final MotionEvent e1, final MotionEvent e2,
                                  final float distanceX,final float distanceY) {
        // Stub
        return false;
    }

    /*                              onShowPress                              */
    @Override
    public final void onShowPress(final MotionEvent e) {
        // Stub
    }

    /*                              onSingleTapUp                            */
    @Override
    public final boolean onSingleTapUp(final MotionEvent e) {
        // Stub
        return false;
    }

    /*                              onTouch                                  */
    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        if ((v != null) && (event != null)) {
            // A view that is not an AbsListView makes the cast throw; the error is swallowed and
            // the event is reported as not consumed.
            try {
                this.listView = (AbsListView) v;
                this.touchedPosition = this.listView.
                                       pointToPosition((int)event.getX(),
                                                       (int)event.getY());
                // Pass to the gesture detector
                return this.gestureDetector.onTouchEvent(event);
            } catch (final Throwable t) {
            }
        }
        // Null arguments leave the event unconsumed, so the view's normal handling runs.
        return false;
    }

}
