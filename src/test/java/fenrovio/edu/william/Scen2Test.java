/*
 * Plays scenario 2 through the driver. The screen's private term values and target are read, one
 * filler value is confirmed alone and rejected, and then the real terms are picked and accepted. A
 * touch must then bring a new exercise with no button selected. button() finds number buttons by
 * caption and skips selected ones.
 */
package fenrovio.edu.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fenrovio.edu.framework.DELabel;
import fenrovio.edu.framework.DEPictureButton;
import fenrovio.edu.framework.DESprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scenario 2: tap the numbers that add up to the target, then Confirm. */
@RunWith(RobolectricTestRunner.class)
public class Scen2Test {
    private GameDriver driver;

    /** An unselected number button showing this value. */
    private DEPictureButton button(int value) {
        // Selected buttons are skipped, so repeated values map to different buttons on later
        // calls.
        for (DEPictureButton button : (DEPictureButton[]) driver.field("opgaveButton"))
            if (!button.isSelected() && button.getCaption().equals(Integer.toString(value)))
                return button;
        throw new AssertionError("no button shows " + value);
    }

    @Test
    public void aWrongSumGetsAnotherTryThenTheTermsAreRightThenNextExercise() {
        driver = new GameDriver().toMainMenu().startOnly(1);
        assertEquals("Scenario 2", driver.screen().name);
        assertEquals("gsTouchControl", driver.state());
        DEPictureButton confirm = (DEPictureButton) driver.field("confirmButton");
        DESprite fout = (DESprite) driver.field("foutSprite");
        DESprite goed = (DESprite) driver.field("goedSprite");
        // The terms of the sum come first in this array, and index 13 is used as a filler.
        Integer[] waarde = (Integer[]) driver.field("opgaveWaarde");
        int result = (Integer) driver.field("opgaveResult");
        assertEquals(Integer.toString(result), ((DELabel) driver.field("opgaveLabel")).getCaption());

        // one filler alone never makes the target: the wrong sign, then the same exercise again
        DEPictureButton filler = button(waarde[13]);
        driver.tap(filler);
        assertTrue(filler.isSelected());
        driver.tap(confirm);
        assertEquals("gsShowWrongAnswer", driver.state());
        driver.frame(0.05f);
        assertTrue(fout.isVisible());
        driver.framesUntilState("gsTouchControl");
        assertFalse(fout.isVisible());
        // After a wrong answer the selection stays, so the filler is tapped again to deselect it.
        assertTrue(filler.isSelected());
        driver.tap(filler);
        assertFalse(filler.isSelected());

        // the two or three terms of the sum
        int terms = waarde[0] + waarde[1] == result ? 2 : 3;
        for (int i = 0; i < terms; i++)
            driver.tap(button(waarde[i]));
        driver.tap(confirm);
        // Confirming the right terms goes straight to gsShowCorrectAnswer, and the frames then run
        // on until the done state shows the sprite.
        assertEquals("gsShowCorrectAnswer", driver.state());
        driver.framesUntilState("gsShowcorrectAnswerDone");
        assertTrue(goed.isVisible());

        // a touch gives the next exercise
        driver.tap(10, 10);
        driver.frame(0.02f);
        assertEquals("Scenario 2", driver.screen().name);
        assertEquals("gsTouchControl", driver.state());
        assertFalse(goed.isVisible());
        // The new exercise starts with no number button selected.
        for (DEPictureButton button : (DEPictureButton[]) driver.field("opgaveButton"))
            assertFalse(button.isSelected());
    }
}
