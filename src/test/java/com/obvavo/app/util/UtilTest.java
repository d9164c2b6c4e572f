/*
 * Checks Util.intercepta against a laid-out view. A hit returns the pointer id or true, and a miss
 * returns -1 or false. Insets shrink the hit area, and the final flag decides whether an invisible
 * view can still be hit.
 */
package com.obvavo.app.util;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * Builds a single-pointer press whose pointer id is 0, with down time and event time both set
     * to now.
     */
    private static MotionEvent down(float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    /**
     * A 100x50 view at (200, 300): a press inside hits (pointer id 0), outside, in the inset or on
     * a hidden view misses (-1 / false).
     */
    @Test
    public void intercepta_pontoDentroEForaDaView() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(act);
        View v = new View(act);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(100, 50);
        lp.leftMargin = 200;
        lp.topMargin = 300;
        root.addView(v, lp);
        act.setContentView(root);
        // Measuring and laying out by hand gives the view its 100x50 bounds before its screen
        // position is read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 1000);
        int[] pos = new int[2];
        // The points below are offset from the view's screen location rather than from 200, 300,
        // since the window may place the root away from the screen origin.
        v.getLocationOnScreen(pos);

        MotionEvent dentro = down(pos[0] + 50, pos[1] + 25);
        // x + 150 lies beyond the 100 px width, while y + 45 in naBordaInferior is still inside
        // the 50 px height.
        MotionEvent fora = down(pos[0] + 150, pos[1] + 25);
        MotionEvent naBordaInferior = down(pos[0] + 50, pos[1] + 45);

        assertEquals(0, Util.intercepta(v, dentro, true));
        assertEquals(-1, Util.intercepta(v, fora, true));
        assertTrue(Util.intercepta(v, dentro, 0, false));
        assertFalse(Util.intercepta(v, fora, 0, false));
        // A pointer id that is not in the event never hits.
        assertFalse(Util.intercepta(v, dentro, 3, false));

        // Insets shrink the area: the bottom 10 px no longer count.
        assertEquals(0, Util.intercepta(v, 0, naBordaInferior, 0f, 0f, 0f, 0f, true));
        assertEquals(-1, Util.intercepta(v, 0, naBordaInferior, 0f, 0f, 0f, 10f, true));

        v.setVisibility(View.INVISIBLE);
        assertEquals(-1, Util.intercepta(v, dentro, true));
        assertEquals(0, Util.intercepta(v, dentro, false));
    }
}
