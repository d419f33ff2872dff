/*
 * Checks that a 6 by 4 maze has every cell carved, and that the route solveMaze leaves in paths
 * starts at the origin. With the end point added, that route must move one cell at a time, each
 * step through a passage open in the bits of the cell it leaves.
 */
package fenrovio.edu.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LabyrintTest {
    /** The bit a cell has open towards its neighbour at dx, dy: 1 top, 2 bottom, 4 right, 8 left. */
    private static int passage(int dx, int dy) {
        // Only one of dx and dy is nonzero for a legal step, so the order of the tests does not
        // matter; for example dx 1, dy 0 gives 4.
        return dy < 0 ? 1 : dy > 0 ? 2 : dx > 0 ? 4 : 8;
    }

    @Test
    public void solveMazeWalksOpenPassagesFromStartToEnd() {
        Labyrint labyrint = new Labyrint(6, 4, 0, 0);
        for (int x = 0; x < 6; x++)
            for (int y = 0; y < 4; y++)
                assertNotEquals("every cell is carved", 0, labyrint.maze[x][y]);

        Point end = new Point(5, 3);
        labyrint.solveMaze(new Point(0, 0), end);

        List<Point> route = new ArrayList<Point>(labyrint.paths);
        // The end point is appended so that the last step into it is checked like every other
        // step.
        route.add(end);
        assertEquals(new Point(0, 0), route.get(0));
        for (int i = 1; i < route.size(); i++) {
            Point from = route.get(i - 1);
            Point to = route.get(i);
            int dx = to.x - from.x;
            int dy = to.y - from.y;
            assertEquals("one step at a time", 1, Math.abs(dx) + Math.abs(dy));
            int bit = passage(dx, dy);
            // Only the cell being left is tested; for example, a step right from (2, 1) needs bit
            // 4 set in maze[2][1].
            assertTrue("through an open passage", (labyrint.maze[from.x][from.y] & bit) == bit);
        }
    }
}
