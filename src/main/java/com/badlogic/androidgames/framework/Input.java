/*
 * Input is polled rather than pushed: screens take batches of touch and key events and read the
 * latest accelerometer z value. The events themselves are plain holders with public mutable
 * fields.
 */
package com.badlogic.androidgames.framework;

import java.util.List;

public interface Input {
    /** The types equal MotionEvent's ACTION_DOWN, ACTION_UP and ACTION_MOVE. */
    class TouchEvent {
        public static final int TOUCH_DOWN = 0;
        public static final int TOUCH_UP = 1;
        public static final int TOUCH_DRAGGED = 2;

        public int type;
        public int x, y;
    }

    /** type is KeyEvent's ACTION_DOWN or ACTION_UP. */
    class KeyEvent {
        public int type;
        public int keyCode;
    }

    /** The events since the previous call. */
    List<TouchEvent> getTouchEvents();

    List<KeyEvent> getKeyEvents();

    /** The accelerometer's z in m/s². */
    float getAccelZ();
}
