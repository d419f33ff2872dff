/*
 * Plays Scenario 9, a chain of five exercises where each answer carries the water on to the next
 * step. The answer labels start with x of the first step at index 0 and "?" at the later indexes.
 * antwoord types a number on the keypad and confirms. The test first answers all five steps and
 * checks the drinker, then touches for a new chain. It gives a wrong first answer, checks the
 * cross and the right answer shown with it, and touches again for another try.
 */
package fenrovio.edu.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fenrovio.edu.framework.DELabel;
import fenrovio.edu.framework.DEPictureButton;
import fenrovio.edu.framework.DESprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Scen9Test {
    private GameDriver driver;
    private Scen9Screen screen;

    /** Types the number on the keypad and presses Confirm. */
    private void antwoord(int getal) {
        // Each digit character indexes the keypad: 42 taps keys 4 and then 2. getal must not be
        // negative, because a '-' would give a negative index.
        DEPictureButton[] toetsen = (DEPictureButton[]) GameDriver.field(screen, "calcButton");
        for (char cijfer : Integer.toString(getal).toCharArray())
            driver.tap(toetsen[cijfer - '0']);
        driver.tap((DEPictureButton) GameDriver.field(screen, "confirmButton"));
    }

    private Opgave[] opgaven() {
        return (Opgave[]) GameDriver.field(screen, "opgave");
    }

    @Test
    public void fiveRightAnswersLetTheWaterRunAWrongOneIsCrossedAndATouchGoesOn() {
        driver = new GameDriver().toMainMenu();
        driver.startOnly(8);
        screen = (Scen9Screen) driver.screen();
        DELabel[] antwoorden = (DELabel[]) GameDriver.field(screen, "antwoordLabel");
        driver.framesUntilState("gsTouchControl");
        // The clone keeps this chain's Opgave references after the screen builds the next chain.
        Opgave[] keten = opgaven().clone();
        assertEquals(Integer.toString(keten[0].getxValue()), antwoorden[0].getCaption());

        // each answer lets the water run on to the next step, the fifth to the drinker
        for (int stap = 1; stap <= 5; stap++) {
            assertEquals("gsTouchControl", driver.state());
            assertEquals("?", antwoorden[stap].getCaption());
            antwoord(keten[stap - 1].getzValue());
            assertEquals(Integer.toString(keten[stap - 1].getzValue()), antwoorden[stap].getCaption());
            driver.framesUntilState(stap < 5 ? "gsTouchControl" : "gsShowcorrectAnswerDone");
        }
        assertEquals("gsShowcorrectAnswerDone", driver.state());
        DESprite drinker = (DESprite) GameDriver.field(screen, "drinkerSprite");
        assertSame(drinker.getPixmap(1), drinker.getPixmap());

        // a touch: a new chain in the same scenario
        driver.tap(10, 10);
        driver.framesUntilState("gsTouchControl");
        assertSame(screen, driver.screen());
        assertNotSame(keten[0], opgaven()[0]);
        // After the touch the drinker shows pixmap 0 again.
        assertSame(drinker.getPixmap(0), drinker.getPixmap());

        // a wrong first answer: crossed, with the right answer above the cross
        int juist = opgaven()[0].getzValue();
        // A wrong answer that is never the right one: right answer 7 gives 6, and right answer 1
        // gives 2.
        antwoord(juist == 1 ? 2 : juist - 1);
        driver.framesUntilState("gsShowWrongAnswerDone");
        assertEquals("gsShowWrongAnswerDone", driver.state());
        DESprite kruis = (DESprite) GameDriver.field(screen, "foutSprite");
        DELabel foutLabel = (DELabel) GameDriver.field(screen, "foutLabel");
        assertTrue(kruis.isVisible());
        assertEquals(Integer.toString(juist), foutLabel.getCaption());

        driver.tap(10, 10);
        driver.framesUntilState("gsTouchControl");
        assertFalse(kruis.isVisible());
        // The touch after a wrong answer clears the first answer back to "?", ready for another
        // try.
        assertEquals("?", antwoorden[1].getCaption());
    }
}
