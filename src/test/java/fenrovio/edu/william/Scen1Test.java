/*
 * Plays scenario 1 through the driver: a wrong board is dragged onto the target, and later the
 * right board is moved with two taps. Between them a touch must bring a new exercise. playFeedback
 * advances frames until the worked answer is done, recording the captions of the example label and
 * whether a sign sprite appeared, and workedAnswer builds the captions expected for an exercise.
 */
package fenrovio.edu.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import fenrovio.edu.framework.DELabel;
import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Scenario 1: a board that turns the left number into the right one goes onto the target. */
@RunWith(RobolectricTestRunner.class)
public class Scen1Test {
    private GameDriver driver;
    /**
     * playFeedback sets this to whether the named sprite was visible in any frame.
     */
    private boolean feedbackShown;

    private DESnappoint snappoint(int ide) {
        // The snap manager is a private field on the current screen, read anew on every call.
        return ((DESnapManager) driver.field("snapManager")).getSnappointByIde(ide);
    }

    /** A board on the bench: tag 0 is the board of the asked exercise. */
    private DESnappoint board(boolean right) {
        // The bench starts at ide 4 and is scanned until the manager returns null; the first board
        // whose tag test matches right is returned.
        for (int ide = 4; snappoint(ide) != null; ide++)
            if ((snappoint(ide).getSprite().getTag() == 0) == right)
                return snappoint(ide);
        throw new AssertionError("no such board");
    }

    /** Frames until the worked answer is done; the captions it showed, in order. */
    private List<String> playFeedback(String sprite) {
        List<String> captions = new ArrayList<String>();
        DELabel voorbeeld = (DELabel) driver.field("voorbeeldLabel");
        feedbackShown = false;
        // Up to 300 frames of 0.05 s are run, stopping as soon as the state is gsShowAnswerDone.
        for (int i = 0; i < 300 && !driver.state().equals("gsShowAnswerDone"); i++) {
            driver.frame(0.05f);
            feedbackShown |= ((DESprite) driver.field(sprite)).isVisible();
            // A caption is added only when it differs from the last one recorded, so repeats on
            // later frames are dropped; the first one is compared with null.
            if (voorbeeld.isVisible() && !voorbeeld.getCaption().equals(captions.isEmpty() ? null : captions.get(captions.size() - 1)))
                captions.add(voorbeeld.getCaption());
        }
        return captions;
    }

    private List<String> workedAnswer(Opgave o) {
        // The captions grow step by step; for 3 + 4 = 7 they are "3", "3 +", "3 + 4", "3 + 4 ="
        // and "3 + 4 = 7".
        String x = o.getxValue() + "", op = x + " " + o.getOperand(), y = op + " " + o.getyValue();
        return Arrays.asList(x, op, y, y + " =", y + " = " + o.getzValue());
    }

    @Test
    public void wrongBoardDraggedThenRightBoardTapMovedThenNextExercise() {
        driver = new GameDriver().toMainMenu().startOnly(0);
        assertEquals("Scenario 1", driver.screen().name);
        assertEquals("gsTouchControl", driver.state());
        DELabel antwoord = (DELabel) driver.field("antwoordLabel");

        // a wrong board dragged onto the target: red answer, the error signs, the worked answer
        Opgave first = ((Opgave[]) driver.field("opgave"))[0];
        driver.drag(board(false), snappoint(1));
        // A drag is judged at once, with no sliding state in between.
        assertEquals("gsShowWrongAnswer", driver.state());
        assertEquals(Color.RED, antwoord.getTextColor());
        assertEquals(workedAnswer(first), playFeedback("foutSpriteL"));
        assertTrue(feedbackShown);

        // a touch gives the next exercise, here of the same scenario
        driver.tap(10, 10);
        driver.frame(0.02f);
        assertEquals("Scenario 1", driver.screen().name);
        assertEquals("gsTouchControl", driver.state());
        Opgave second = ((Opgave[]) driver.field("opgave"))[0];
        // The next exercise is a new object, drawn from scenario 1 again because it is the only
        // one selected.
        assertNotSame(first, second);
        assertFalse(antwoord.isVisible());

        // the right board marked and moved with two taps: green answer, the good sign
        driver.tap(board(true));
        // Tapping a board and then the target starts a slide, and the answer is judged only when
        // the slide ends.
        driver.tap(snappoint(1));
        assertEquals("gsObjectSliding", driver.state());
        driver.framesUntilState("gsShowCorrectAnswer");
        assertEquals(Color.GREEN, antwoord.getTextColor());
        assertEquals(workedAnswer(second), playFeedback("goedSprite"));
        assertTrue(feedbackShown);

        driver.tap(10, 10);
        driver.frame(0.02f);
        assertEquals("gsTouchControl", driver.state());
        assertNotSame(second, ((Opgave[]) driver.field("opgave"))[0]);
    }
}
