/*
 * Checks the grid points that ScreenMatrix computes inside a rectangle, by index and by position.
 * The expected points match a grid whose first count gives columns and whose second gives rows. In
 * the plain form, points span the rectangle minus the margins. In the centred form, points sit a
 * fixed distance apart around the centre.
 */
package fenrovio.edu.william;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenMatrixTest {
    @Test
    public void gridPointsSpanTheRectInsideItsMargins() {
        ScreenMatrix matrix = new ScreenMatrix(new Rect(0, 0, 300, 200), 4, 3, 10, 10);
        assertEquals(new Point(10, 10), matrix.getElement(0));
        // The x values run from 10 to 290 in 3 steps of 93.33, and the y values from 10 to 190 in
        // 2 steps of 90. With 4 points per row, index 5 is row 1, column 1: (103, 100).
        assertEquals(new Point(103, 100), matrix.getElement(5));
        assertEquals(new Point(290, 190), matrix.getElement(2, 3));
    }

    @Test
    public void centredGridPutsPointsMarginsApart() {
        ScreenMatrix matrix = new ScreenMatrix(new Rect(0, 0, 500, 300), 3, 2, 100, 50, true);
        assertEquals(new Point(150, 125), matrix.getElement(0));
        // Three columns 100 apart around x = 250 give 150, 250 and 350. Two rows 50 apart around y
        // = 150 give 125 and 175.
        assertEquals(new Point(350, 175), matrix.getElement(1, 2));
    }
}
