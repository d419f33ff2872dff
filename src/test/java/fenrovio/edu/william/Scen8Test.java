/*
 * Plays Scenario 8 with division only. Four stones are dragged from source snappoints 8 to 11 onto
 * targets 1, 3, 5 and 7, which read as x1 : y1 = x2 : y2. The two exercises share their z value,
 * so the order matches both sides only when it is right. The test places a wrong order first,
 * checks that the stones return to the sources, then places the right order, confirms, and moves
 * on with a touch. bron relies on the snaps field that the test sets before it drags.
 */
package fenrovio.edu.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fenrovio.edu.framework.DEPictureButton;
import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Scen8Test {
    /**
     * Set from the screen inside the test, and read by bron on every lookup.
     */
    private DESnapManager snaps;

    /** The source snappoint (8 to 11) that holds this stone. */
    private DESnappoint bron(DESprite steen) {
        // Compares sprite identity, so it finds this stone object wherever it now rests among the
        // sources.
        for (int ide = 8; ide < 12; ide++)
            if (snaps.getSnappointByIde(ide).getSprite() == steen)
                return snaps.getSnappointByIde(ide);
        throw new AssertionError("stone not on a source");
    }

    @Test
    public void theStonesMakeBothSidesEqualAFractionFailsAndATouchGoesOn() {
        GameDriver driver = new GameDriver().toMainMenu();
        // settings: division only, without negatives and decimals
        SessionParams.getOperationList().clear();
        SessionParams.addOperation(SessionParams.Operation.opeDivision);
        driver.startOnly(7);
        Scen8Screen screen = (Scen8Screen) driver.screen();
        assertEquals("gsTouchControl", driver.state());
        // The targets are ides 1, 3, 5 and 7, so stone i goes to 1 + 2 * i.
        snaps = (DESnapManager) GameDriver.field(screen, "snapManager");
        DEPictureButton confirm = (DEPictureButton) GameDriver.field(screen, "confirmButton");
        DESprite man = (DESprite) GameDriver.field(screen, "goedFoutSprite");
        DESprite[] stenen = (DESprite[]) GameDriver.field(screen, "steenSprites");
        Opgave opgave1 = (Opgave) GameDriver.field(screen, "opgave1");
        Opgave opgave2 = (Opgave) GameDriver.field(screen, "opgave2");
        assertEquals(":", opgave1.getOperand());
        assertEquals(":", opgave2.getOperand());
        assertEquals(opgave1.getzValue(), opgave2.getzValue());

        // y1 : x1 = y2 : x2 is 1/z on both sides, a fraction: wrong, and the stones go back
        int[] fout = {1, 0, 3, 2};
        for (int i = 0; i < 4; i++)
            driver.drag(bron(stenen[fout[i]]), snaps.getSnappointByIde(1 + 2 * i));
        driver.tap(confirm);
        // One frame lets the man sprite appear before it is checked. The test expects pixmap 1
        // after a wrong answer and pixmap 0 after a right one.
        driver.frame(0.05f);
        assertEquals("gsShowWrongAnswer", driver.state());
        assertTrue(man.isVisible());
        assertSame(man.getPixmap(1), man.getPixmap());
        driver.framesUntilState("gsTouchControl");
        assertFalse(man.isVisible());
        // Every target is empty again and each stone is back on some source, so the second try can
        // find it through bron.
        for (int i = 0; i < 4; i++) {
            assertNull(snaps.getSnappointByIde(1 + 2 * i).getSprite());
            assertNotNull(bron(stenen[i]));
        }

        // another try: x1 : y1 = x2 : y2
        for (int i = 0; i < 4; i++)
            driver.drag(bron(stenen[i]), snaps.getSnappointByIde(1 + 2 * i));
        driver.tap(confirm);
        driver.framesUntilState("gsShowcorrectAnswerDone");
        assertTrue(man.isVisible());
        assertSame(man.getPixmap(0), man.getPixmap());
        assertEquals(8, (int) (Integer) GameDriver.field(screen, "steenNr"));

        // a touch: the next exercise, its stones on the sources again
        driver.tap(10, 10);
        driver.frame(0.02f);
        assertSame(screen, driver.screen());
        assertEquals("gsTouchControl", driver.state());
        assertFalse(man.isVisible());
        // The next exercise reuses these stone sprites and places them back on the sources.
        for (int i = 0; i < 4; i++) {
            assertNull(snaps.getSnappointByIde(1 + 2 * i).getSprite());
            assertNotNull(bron(stenen[i]));
        }
    }
}
