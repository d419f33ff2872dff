/*
 * Runs AndroidInput under Robolectric on a plain View. It checks that dispatched touches come out
 * in order with their mapped type and coordinates, and that getTouchEvents hands each batch out
 * only once.
 */
package com.badlogic.androidgames.framework.impl;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.badlogic.androidgames.framework.Input;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidInputTest {
    @Test
    public void touchesOnTheViewComeOutOnceWithTypeAndPlace() {
        Context context = RuntimeEnvironment.getApplication();
        View view = new View(context);
        // Scale factors of 1 leave view coordinates unchanged, so the expected x and y equal the
        // dispatched ones.
        AndroidInput input = new AndroidInput(context, view, 1, 1);

        // The arguments are down time, event time, action, x, y and meta state; only the action
        // and position matter here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 30, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 50, 60, 0));

        List<Input.TouchEvent> events = input.getTouchEvents();
        assertEquals(3, events.size());
        int[][] expected = {{Input.TouchEvent.TOUCH_DOWN, 10, 20}, {Input.TouchEvent.TOUCH_DRAGGED, 30, 40},
                {Input.TouchEvent.TOUCH_UP, 50, 60}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], events.get(i).type);
            assertEquals(expected[i][1], events.get(i).x);
            assertEquals(expected[i][2], events.get(i).y);
        }
        // The first call swapped in an empty buffer, so with no new touches the second call
        // returns nothing.
        assertEquals(0, input.getTouchEvents().size());
    }
}
