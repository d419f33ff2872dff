/*
 * Plays scenario 10 through the driver. It reads the exercise set and the three blocks on
 * snappoints 4 to 6, whose tags are the answers, and puts the blocks on stairs 1 to 3, first
 * largest first and then smallest first. It checks the state, which picture of the sprite shows,
 * and the reset that a touch brings.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class Scen10Test {
    @Test
    public void theBlocksClimbTheStairsFromSmallestToLargestAndATouchGoesOn() {
        GameDriver driver = new GameDriver().toMainMenu();
        // Index 9 selects only scenario 10.
        driver.startOnly(9);
        Scen10Screen screen = (Scen10Screen) driver.screen();
        assertEquals("gsTouchControl", driver.state());
        // The snap manager, confirm button and sprite are private fields, read by name.
        final DESnapManager snaps = (DESnapManager) GameDriver.field(screen, "snapManager");
        DEPictureButton confirm = (DEPictureButton) GameDriver.field(screen, "confirmButton");
        DESprite vlieg = (DESprite) GameDriver.field(screen, "goedFoutSprite");

        // three sums of one chosen operation, each block tagged with its answer
        assertTrue(SessionParams.getOperationList().contains(ActionParams.getInstance().getOperation()));
        List<Integer> antwoorden = new ArrayList<Integer>();
        // The answer of each exercise, sorted, must equal the sorted block tags, so every block
        // carries one answer.
        for (Opgave opgave : (Set<Opgave>) GameDriver.field(screen, "opgaven"))
            antwoorden.add(opgave.getzValue());
        List<DESnappoint> blokken = new ArrayList<DESnappoint>();
        List<Integer> tags = new ArrayList<Integer>();
        for (int ide = 4; ide <= 6; ide++) {
            blokken.add(snaps.getSnappointByIde(ide));
            tags.add(snaps.getSnappointByIde(ide).getSprite().getTag());
        }
        Collections.sort(antwoorden);
        Collections.sort(tags);
        assertEquals(antwoorden, tags);
        // Sorting by tag puts the block with the smallest answer at index 0; subtracting the tags
        // is enough to order these small values.
        Collections.sort(blokken, new Comparator<DESnappoint>() {
            public int compare(DESnappoint a, DESnappoint b) {
                return a.getSprite().getTag() - b.getSprite().getTag();
            }
        });

        // largest on the lowest stair: wrong, and the blocks go back
        for (int i = 0; i < 3; i++)
            driver.drag(blokken.get(2 - i), snaps.getSnappointByIde(1 + i));
        // Confirming the largest-first order leads to gsShowWrongAnswer with picture 0 of the
        // sprite.
        driver.tap(confirm);
        driver.frame(0.05f);
        assertEquals("gsShowWrongAnswer", driver.state());
        assertTrue(vlieg.isVisible());
        assertSame(vlieg.getPixmap(0), vlieg.getPixmap());
        // Once control returns, the sprite is hidden and stairs 1 to 3 are empty again.
        driver.framesUntilState("gsTouchControl");
        assertFalse(vlieg.isVisible());
        for (int i = 0; i < 3; i++)
            assertNull(snaps.getSnappointByIde(1 + i).getSprite());

        // another try, smallest first
        for (int i = 0; i < 3; i++)
            driver.drag(blokken.get(i), snaps.getSnappointByIde(1 + i));
        driver.tap(confirm);
        // The correct order ends in gsShowcorrectAnswerDone with picture 1 of the sprite.
        driver.framesUntilState("gsShowcorrectAnswerDone");
        assertTrue(vlieg.isVisible());
        assertSame(vlieg.getPixmap(1), vlieg.getPixmap());

        // a touch: new blocks on the sources, empty stairs
        driver.tap(10, 10);
        driver.frame(0.02f);
        // The touch reuses the same screen object instead of switching screens.
        assertSame(screen, driver.screen());
        assertEquals("gsTouchControl", driver.state());
        assertFalse(vlieg.isVisible());
        for (int i = 0; i < 3; i++) {
            assertNull(snaps.getSnappointByIde(1 + i).getSprite());
            assertNotNull(snaps.getSnappointByIde(4 + i).getSprite());
        }
    }
}
