/*
 * Checks the centre pixel of a 60 by 40 DEPictureButton with showCircleOnDown set. Before any
 * touch it is grey 134, 134, 134; after an ACTION_DOWN at the centre, its blue must exceed its red
 * by more than 40.
 */
package fenrovio.edu.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;

import com.badlogic.androidgames.framework.impl.AndroidPixmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DEPictureButtonTest {
    /**
     * Reads the pixmap field at 30, 20, the middle of the 60 by 40 button.
     */
    private static int centre(DEPictureButton button) {
        return ((AndroidPixmap) button.pixmap).bitmap.getPixel(30, 20);
    }

    @Test
    public void aPressedButtonShowsItsCircleOnTheOpaqueFrame() {
        DEPictureButton button = new DEPictureButton(60, 40, "..", 1f);
        button.setShowCircleOnDown(true);
        assertEquals(Color.rgb(134, 134, 134), centre(button));
        button.handleTouchEvent(MotionEvent.ACTION_DOWN, 30, 20);
        int pressed = centre(button);
        assertTrue(Integer.toHexString(pressed), Color.blue(pressed) > Color.red(pressed) + 40);
    }
}
