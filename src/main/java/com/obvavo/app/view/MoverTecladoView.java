/*
 * Moves a movable layout by dragging this view's thumb, centred with a 4 dp downward offset. After
 * the base view processes each event, single-pointer down, move and release events are passed to
 * iniciarMover, duranteMover and pararMover on the layout configuration of Util.aa().teclado.
 */
package com.obvavo.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obvavo.app.util.Util;

public class MoverTecladoView extends AbstractMoverLayoutView {
    public MoverTecladoView(Context context) {
        super(context);
    }

    public MoverTecladoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoverTecladoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getCentroX() {
        return (getWidth() / 2 - thumb.getIntrinsicWidth() / 2);
    }

    @Override
    protected int getCentroY() {
        // Vertical centre minus half the thumb height, plus 4 dp, whatever the movement type.
        return (getHeight() / 2 - thumb.getIntrinsicHeight() / 2 + Util.getDp(4));
    }

    @Override
    public boolean processarToques(MotionEvent event) {
        // Read before the base call, so a release still calls pararMover even if that call changes
        // isScrolling.
        boolean estarAMover = isScrolling;
        super.processarToques(event);
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (event.getPointerCount() == 1) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (isScrolling) {
                        Util.aa().teclado.getLayoutConfiguration().iniciarMover(event, true,
                                                                                true);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isScrolling) {
                        Util.aa().teclado.getLayoutConfiguration().duranteMover(event, false, true);
                    }
                    break;
                default:
                    // Any action other than down and move ends a move that was already running.
                    if (estarAMover) {
                        Util.aa().teclado.getLayoutConfiguration().pararMover(event, true);
                    }
                    break;
            }
        }
        // Returns true for every event, so touches never pass through this view.
        return true;
    }
}
