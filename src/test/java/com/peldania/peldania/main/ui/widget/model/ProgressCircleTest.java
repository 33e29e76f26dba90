/*
 * Lays out the two circle views directly, without an activity, and checks their callbacks and
 * measured size. The loan circle test records each onStateChange and onSelected call as text and
 * compares the exact sequence, first after setProgressInit and then after a tap near the end of
 * the arc. The ring test checks that a wide exact size is measured as a square.
 */
package com.peldania.peldania.main.ui.widget.model;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The loan circle (ProgressCircle2) and the segmented ring (ProgressCircle), laid out on their own. */
@RunWith(RobolectricTestRunner.class)
public class ProgressCircleTest {
    /**
     * EXACTLY specs force that size. The view is then laid out at the origin, which the touch
     * coordinates in the tests assume.
     */
    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /** a 600 px circle with that max, whose callbacks are written down as "state n" and "selected n" */
    private static ProgressCircle2 circle(int max, List<String> calls) {
        ProgressCircle2 c = new ProgressCircle2(RuntimeEnvironment.getApplication());
        layout(c, 600, 600);
        c.setMax(max);
        // onScroll is ignored, so only state changes and selections reach the list, in call order.
        c.setCallBack(new ProgressCircle2.OnProgressCircleCallBack() {
            public void onScroll(int position, float fDegree) {
            }

            public void onSelected(int position) {
                calls.add("selected " + position);
            }

            public void onStateChange(int state) {
                calls.add("state " + state);
            }
        });
        return c;
    }

    @Test
    public void theCircleReportsTheSlotSelectedAtTheMiddleAndAtTheEndOfItsArc() {
        List<String> calls = new ArrayList<>();
        // With max 6, setProgressInit reports state 6 and then selects slot 2.
        circle(6, calls).setProgressInit();
        assertEquals(List.of("state 6", "selected 2"), calls);

        calls.clear();
        ProgressCircle2 c = circle(10, calls);
        // The point lies on a 200 px radius around the centre of the 600 px view. Its angle is
        // measured clockwise from the +x axis, because screen y grows downward.
        double angle = Math.toRadians(150 + 235);                     // 235 of the arc's 240 degrees
        float x = (float) (300 + 200 * Math.cos(angle)), y = (float) (300 + 200 * Math.sin(angle));
        // A down and an up 50 ms later at the same point make a tap; with max 10 this yields
        // states 4 then 6 and selects slot 9.
        long t = SystemClock.uptimeMillis();
        c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        c.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(List.of("state 4", "state 6", "selected 9"), calls);
    }

    @Test
    public void theRingIsASquareOfTheShorterSide() {
        ProgressCircle ring = new ProgressCircle(RuntimeEnvironment.getApplication());
        // Measured at 300 by 200, the ring takes the shorter side, 200, for both dimensions.
        layout(ring, 300, 200);
        assertEquals(200, ring.getMeasuredWidth());
        assertEquals(200, ring.getMeasuredHeight());
    }
}
