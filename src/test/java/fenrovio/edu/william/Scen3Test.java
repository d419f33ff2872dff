/*
 * Plays one Scenario 3 exercise end to end through a GameDriver: first a wrong order of the five
 * apples, then a right order, then the touch that brings a new exercise. The helpers fetch the
 * snap manager from the screen on every call, so they always see where the apples are now. Ides 1
 * to 5 are the holes and 6 to 10 are the source slots. fillHoles must start in gsTouchControl, and
 * its tap path waits for that state again before it moves the next apple.
 */
package fenrovio.edu.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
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

/** Scenario 3: the grown apples go into the holes in an order that makes a true sum, then Confirm. */
@RunWith(RobolectricTestRunner.class)
public class Scen3Test {
    /**
     * Set at the start of the test, before any helper that reads screen fields runs.
     */
    private GameDriver driver;

    private DESnappoint snappoint(int ide) {
        return ((DESnapManager) driver.field("snapManager")).getSnappointByIde(ide);
    }

    /** The source slot (ide 6 to 10) holding the apple with this tag: 1 x, 2 operator, 3 y, 4 "=", 5 z. */
    private DESnappoint apple(int tag) {
        // Scans the source slots on every call because a moved apple leaves its slot empty, so the
        // slot that holds a tag shifts as the holes fill.
        for (int ide = 6; ide <= 10; ide++)
            if (snappoint(ide).getSprite() != null && snappoint(ide).getSprite().getTag() == tag)
                return snappoint(ide);
        // Reached when no source slot holds the tag, for example when that apple already sits in a
        // hole.
        throw new AssertionError("no apple " + tag + " on a source slot");
    }

    /** The apples in this order into holes 1 to 5, dragged, or marked and moved with two taps. */
    private void fillHoles(int[] tags, boolean drag) {
        // tags[hole - 1] is the apple for this hole, so {2, 1, 3, 4, 5} puts the operator in hole
        // 1.
        for (int hole = 1; hole <= 5; hole++) {
            if (drag) {
                driver.drag(apple(tags[hole - 1]), snappoint(hole));
            } else {
                // Covers the second input path: the first tap marks the apple and the second tap
                // sends it to the hole.
                driver.tap(apple(tags[hole - 1]));
                driver.tap(snappoint(hole));
                // The two-tap move animates, so the next apple waits until the screen takes
                // touches again.
                driver.framesUntilState("gsTouchControl");
            }
            // Checks every hole straight after its move, so a failed snap is reported at the hole
            // where it happened.
            assertEquals(tags[hole - 1], snappoint(hole).getSprite().getTag());
        }
    }

    @Test
    public void aFalseSumGoesBackForAnotherTryThenATrueSumThenNextExercise() {
        driver = new GameDriver().toMainMenu().startOnly(2);
        assertEquals("Scenario 3", driver.screen().name);
        driver.framesUntilState("gsTouchControl");
        DEPictureButton confirm = (DEPictureButton) driver.field("confirmButton");
        DESprite goedFout = (DESprite) driver.field("goedFoutSprite");
        // All five grown apples must be showing before any of them is moved.
        for (int ide = 6; ide <= 10; ide++)
            assertTrue(snappoint(ide).getSprite().isVisible());

        // operator first is never a true sum: the wrong sign, and the apples back on their slots
        fillHoles(new int[] {2, 1, 3, 4, 5}, true);
        driver.tap(confirm);
        assertEquals("gsShowWrongAnswer", driver.state());
        // Two 0.05 s frames let the wrong sign appear. The test expects pixmap 2 while the answer
        // is wrong and pixmap 0 while it is right.
        driver.frames(2, 0.05f);
        assertTrue(goedFout.isVisible());
        assertSame(goedFout.getPixmap(2), goedFout.getPixmap());
        driver.framesUntilState("gsTouchControl");
        // After the wrong answer every hole is empty again, so the second try starts from the
        // source slots.
        for (int hole = 1; hole <= 5; hole++)
            assertNull(snappoint(hole).getSprite());

        // x op y = z
        Opgave opgave = (Opgave) driver.field("opgave");
        fillHoles(new int[] {1, 2, 3, 4, 5}, false);
        driver.tap(confirm);
        assertEquals("gsShowCorrectAnswer", driver.state());
        boolean goed = false;
        // Polls for at most 100 frames of 0.05 s, which is 5 s of game time. The right-answer
        // image may show for only part of the animation, so goed records whether it appeared in
        // any frame.
        for (int i = 0; i < 100 && !driver.state().equals("gsShowcorrectAnswerDone"); i++) {
            driver.frame(0.05f);
            goed |= goedFout.isVisible() && goedFout.getPixmap() == goedFout.getPixmap(0);
        }
        assertTrue(goed);

        // a touch gives the next exercise, whose apples grow first
        driver.tap(10, 10);
        driver.frame(0.02f);
        assertEquals("Scenario 3", driver.screen().name);
        // One 0.02 s frame after the touch, the new exercise is still growing its apples, so its
        // holes are checked only after gsTouchControl returns.
        assertEquals("gsAnimateApple", driver.state());
        assertNotSame(opgave, driver.field("opgave"));
        driver.framesUntilState("gsTouchControl");
        for (int hole = 1; hole <= 5; hole++)
            assertNull(snappoint(hole).getSprite());
    }
}
