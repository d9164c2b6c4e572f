/*
 * Moves a movable layout by dragging this view's thumb: the base view processes each event first.
 * Single-pointer down, move and release events are then passed to iniciarMover, duranteMover and
 * pararMover on the layout configuration of Util.aa().baixaria. The thumb is placed by the centre
 * methods, whose vertical rule depends on tipoMovimento.
 */
package com.obvavo.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obvavo.app.util.Util;

public class MoverBaixosView extends AbstractMoverLayoutView {
    public MoverBaixosView(Context context) {
        super(context);
    }

    public MoverBaixosView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoverBaixosView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getCentroX() {
        // Centres the thumb horizontally: a width of 100 with a 40 px thumb gives 30.
        return (getWidth() / 2 - thumb.getIntrinsicWidth() / 2);
    }

    @Override
    protected int getCentroY() {
        // For horizontal movement the thumb sits at the top padding. Otherwise it is centred
        // vertically and pushed 4 dp down.
        int offSetY = tipoMovimento.equals(TipoMovimento.HORIZONTAL) ? getPaddingTop() : (getHeight() / 2 - thumb.getIntrinsicHeight()
                                                                                          / 2 + Util.getDp(4));
        return offSetY;
    }

    @Override
    public boolean processarToques(MotionEvent event) {
        // Captured before the base call, so a release still reaches pararMover even if that call
        // clears isScrolling.
        boolean estarAMover = isScrolling;
        super.processarToques(event);
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (event.getPointerCount() == 1) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (isScrolling) {
                        Util.aa().baixaria.getLayoutConfiguration().iniciarMover(event, true,
                                                                                 true);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isScrolling) {
                        Util.aa().baixaria.getLayoutConfiguration().duranteMover(event, false, true);
                    }
                    break;
                default:
                    // Up, cancel and any other action end the move, but only if one was in
                    // progress before this event.
                    if (estarAMover) {
                        Util.aa().baixaria.getLayoutConfiguration().pararMover(event, true);
                    }
                    break;
            }
        }
        // Always consumes the event, including multi-pointer events that are not forwarded.
        return true;
    }
}
