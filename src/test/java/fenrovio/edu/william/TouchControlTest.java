package fenrovio.edu.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Point;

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

    private Point centre(int ide) {
        return snap(ide).centerPos();
    }

    private String state() {
        return ((Enum<?>) GameDriver.field(driver.screen(), "gameState")).name();
    }

    private void tap(int ide) {
        driver.tap(centre(ide).x, centre(ide).y);
    }

    private void drag(int from, int to) {
        driver.drag(centre(from).x, centre(from).y, centre(to).x, centre(to).y);
    }

    private void settle() {
        for (int i = 0; i < 100 && !state().equals("gsTouchControl"); i++)
            driver.frame(0.05f);
    }

    @Test
    public void dragTapAndRefusalsMoveBlocksBetweenSnappoints() {
        driver = new GameDriver().toMainMenu();
        driver.william.activateScenario(9);
        driver.frame(0.02f);
        assertEquals("gsTouchControl", state());
        snapManager = (DESnapManager) GameDriver.field(driver.screen(), "snapManager");
        touchControl = (DETouchControl) GameDriver.field(driver.screen(), "touchControl");

        // drag and drop
        DESprite first = snap(4).getSprite();
        drag(4, 1);
        assertSame(first, snap(1).getSprite());
        assertNull(snap(4).getSprite());
        assertNull(touchControl.getDraggedSnappoint());

        // a drop on a full stair is refused and the block slides home
        DESprite second = snap(5).getSprite();
        drag(5, 1);
        assertEquals("gsRestoreSliding", state());
        assertSame(snap(5), touchControl.getRestoreSnappoint());
        settle();
        assertSame(second, snap(5).getSprite());
        assertNull(touchControl.getRestoreSnappoint());

        // tap to mark, tap a free stair to move it there
        tap(5);
        assertSame(snap(5), touchControl.getMarkedSnappoint());
        tap(2);
        assertEquals("gsObjectSliding", state());
        settle();
        assertSame(second, snap(2).getSprite());
        assertNull(snap(5).getSprite());
        assertNull(touchControl.getMarkedSnappoint());

        // a marked block sent to a full stair is refused until the error clears
        DESprite third = snap(6).getSprite();
        tap(6);
        tap(1);
        assertEquals("gsPosNotFree", state());
        assertSame(snap(1), touchControl.getErrorSnappoint());
        settle();
        assertNull(touchControl.getErrorSnappoint());
        assertSame(third, snap(6).getSprite());
        assertSame(first, snap(1).getSprite());
    }
}
