/*
 * Plays Scenario 6, where five doors each carry a number label and the door whose label equals the
 * exercise's z value is the right one. The test reads the screen's private fields through
 * GameDriver.field to find the right door and to check the bars, the figures and the cross. It
 * taps the right door, moves on with a touch, taps a wrong door in the new exercise, and then
 * moves on again. Each touch must return to gsTouchControl on the same screen instance.
 */
package fenrovio.edu.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import fenrovio.edu.framework.DELabel;
import fenrovio.edu.framework.DEPictureButton;
import fenrovio.edu.framework.DESprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Scen6Test {
    @Test
    public void theDoorWithTheAnswerOpensAWrongDoorIsMarkedAndATouchGoesOn() {
        GameDriver driver = new GameDriver().toMainMenu();
        driver.startOnly(5);
        Scen6Screen screen = (Scen6Screen) driver.screen();
        assertEquals("gsTouchControl", driver.state());

        // the sum uses a chosen operation; five doors (top level 100), the right one shows its answer
        SessionParams params = SessionParams.getInstance();
        // Turns each chosen operation into its operand string, so that the exercise's operand can
        // be checked against the current choice.
        List<String> operands = new ArrayList<String>();
        for (SessionParams.Operation operation : SessionParams.getOperationList())
            operands.add(params.GetOperationAsOperand(operation));
        Opgave opgave = (Opgave) GameDriver.field(screen, "opgave");
        assertTrue(operands.contains(opgave.getOperand()));
        DELabel[] labels = (DELabel[]) GameDriver.field(screen, "deurLabel");
        assertEquals(5, (int) (Integer) GameDriver.field(screen, "deurCount"));
        // juisteDeur is the index of the right door in both the label and button arrays.
        int juiste = (Integer) GameDriver.field(screen, "juisteDeur");
        assertEquals(Integer.toString(opgave.getzValue()), labels[juiste].getCaption());
        // parseInt throws on a caption that is not a number, so every door must show a plain
        // number no greater than the top level.
        for (int i = 0; i < 5; i++)
            assertTrue(Integer.parseInt(labels[i].getCaption()) <= params.getTopLevel());

        // right door: its bars open and the figure is gone
        DEPictureButton[] deuren = (DEPictureButton[]) GameDriver.field(screen, "deurButton");
        driver.tap(deuren[juiste]);
        driver.framesUntilState("gsShowcorrectAnswerDone");
        assertEquals("gsShowcorrectAnswerDone", driver.state());
        assertTrue(((DESprite) GameDriver.field(screen, "tralieOpenSprite")).isVisible());
        assertFalse(((DESprite[]) GameDriver.field(screen, "tralieSprite"))[juiste].isVisible());
        assertFalse(((DESprite[]) GameDriver.field(screen, "boefSprite"))[juiste].isVisible());

        // a touch: the next exercise, here in the same scenario
        driver.tap(10, 10);
        driver.frame(0.02f);
        // The next exercise reuses this screen object instead of switching screens.
        assertSame(screen, driver.screen());
        assertEquals("gsTouchControl", driver.state());
        assertNotSame(opgave, GameDriver.field(screen, "opgave"));

        // wrong door: the mark lands on it and the right door's bars close again
        juiste = (Integer) GameDriver.field(screen, "juisteDeur");
        // Always a different door of the five. For example, right door 4 gives wrong door 0.
        int fout = (juiste + 1) % 5;
        driver.tap(deuren[fout]);
        assertEquals("gsShowWrongAnswer", driver.state());
        driver.framesUntilState("gsShowWrongAnswerDone");
        assertEquals("gsShowWrongAnswerDone", driver.state());
        DESprite foutSprite = (DESprite) GameDriver.field(screen, "foutSprite");
        assertTrue(foutSprite.isVisible());
        // The cross is placed at the left edge given by the x of that door's label position.
        assertEquals(((Point[]) GameDriver.field(screen, "deurLabelPos"))[fout].x, foutSprite.getLeft());
        // After a wrong answer the bars on the right door show again.
        assertTrue(((DESprite[]) GameDriver.field(screen, "tralieSprite"))[juiste].isVisible());

        driver.tap(10, 10);
        driver.frame(0.02f);
        assertEquals("gsTouchControl", driver.state());
        // The touch after a wrong answer hides the cross, ready for another try.
        assertFalse(foutSprite.isVisible());
    }
}
