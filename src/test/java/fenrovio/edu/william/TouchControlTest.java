/*
 * Walks DETouchControl through Scenario 10's layout in a single test: a drag to a free stair, a
 * drag to a full stair that slides back, a tap to mark followed by a tap that moves the block, and
 * a tap move to a full stair that is refused. Each step asserts the game state, which sprite sits
 * on which snappoint, and the dragged, restore, marked or error snappoint the touch control
 * exposes, running frames until gsTouchControl returns before the next step. The steps build on
 * one another: stair 1 keeps the first block from the first drag to the end.
 */
package fenrovio.edu.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;
import fenrovio.edu.framework.DETouchControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DETouchControl as Scen10 uses it: blocks on sources 4 to 6, stairs on targets 1 to 3. */
@RunWith(RobolectricTestRunner.class)
public class TouchControlTest {
    private GameDriver driver;
    private DESnapManager snapManager;
    private DETouchControl touchControl;

    private DESnappoint snap(int ide) {
        return snapManager.getSnappointByIde(ide);
    }

    @Test
    public void dragTapAndRefusalsMoveBlocksBetweenSnappoints() {
        driver = new GameDriver().toMainMenu();
        // Index 9 opens scenario 10, as in the other tests; a single frame is enough to reach
        // gsTouchControl.
        driver.william.activateScenario(9);
        driver.frame(0.02f);
        assertEquals("gsTouchControl", driver.state());
        snapManager = (DESnapManager) driver.field("snapManager");
        touchControl = (DETouchControl) driver.field("touchControl");

        // drag and drop
        DESprite first = snap(4).getSprite();
        driver.drag(snap(4), snap(1));
        assertSame(first, snap(1).getSprite());
        assertNull(snap(4).getSprite());
        // Once the drop completes, no snappoint is left as the dragged one.
        assertNull(touchControl.getDraggedSnappoint());

        // a drop on a full stair is refused and the block slides home
        DESprite second = snap(5).getSprite();
        driver.drag(snap(5), snap(1));
        // Stair 1 already holds the first block, so the drop is refused and the restore snappoint
        // is the block's source, 5.
        assertEquals("gsRestoreSliding", driver.state());
        assertSame(snap(5), touchControl.getRestoreSnappoint());
        driver.framesUntilState("gsTouchControl");
        assertSame(second, snap(5).getSprite());
        assertNull(touchControl.getRestoreSnappoint());

        // tap to mark, tap a free stair to move it there
        driver.tap(snap(5));
        assertSame(snap(5), touchControl.getMarkedSnappoint());
        // Stair 2 is free, so the marked block slides there in gsObjectSliding and sits on stair 2
        // only after the frames have run.
        driver.tap(snap(2));
        assertEquals("gsObjectSliding", driver.state());
        driver.framesUntilState("gsTouchControl");
        assertSame(second, snap(2).getSprite());
        assertNull(snap(5).getSprite());
        assertNull(touchControl.getMarkedSnappoint());

        // a marked block sent to a full stair is refused until the error clears
        DESprite third = snap(6).getSprite();
        driver.tap(snap(6));
        driver.tap(snap(1));
        // Stair 1 is still full, so the error snappoint is the target; after the error clears, the
        // third block stays on 6 and stair 1 keeps the first block.
        assertEquals("gsPosNotFree", driver.state());
        assertSame(snap(1), touchControl.getErrorSnappoint());
        driver.framesUntilState("gsTouchControl");
        assertNull(touchControl.getErrorSnappoint());
        assertSame(third, snap(6).getSprite());
        assertSame(first, snap(1).getSprite());
    }
}
