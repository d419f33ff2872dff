/*
 * Plays Scenario 4 until it has seen each outcome of putting a package on the scale: too light,
 * too heavy and equal. Each round reads the weight from the exercise and picks a bench package
 * whose tag compares to that weight in the way still wanted. It then places the package on scale
 * slot 1, waits for the matching state and its done state, and checks the cross and the balance
 * image. A touch then moves on to the next exercise, so each round ends back in gsTouchControl
 * with a fresh bench.
 */
package fenrovio.edu.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Scenario 4: the package whose sum equals the weight goes on the scale. */
@RunWith(RobolectricTestRunner.class)
public class Scen4Test {
    private GameDriver driver;

    private DESnappoint snappoint(int ide) {
        return ((DESnapManager) driver.field("snapManager")).getSnappointByIde(ide);
    }

    /** A package on the bench whose sum compares with the weight as asked (-1 lighter, 0 equal, 1 heavier), or null. */
    private DESnappoint pakje(int comparison) {
        // The weight is the z value of the first Opgave. Each package tag holds its sum.
        int gewicht = ((Opgave[]) driver.field("opgave"))[0].getzValue();
        // Walks the bench ides upward from 4 until the snap manager returns null. Every bench slot
        // must hold a package at this point, because its sprite is read without a null check.
        for (int ide = 4; snappoint(ide) != null; ide++)
            if (Integer.signum(Integer.compare(snappoint(ide).getSprite().getTag(), gewicht)) == comparison)
                return snappoint(ide);
        return null;
    }

    @Test
    public void tooLightAndTooHeavyAreWrongTheEqualPackageIsRightEachThenNextExercise() {
        driver = new GameDriver().toMainMenu().startOnly(3);
        assertEquals("Scenario 4", driver.screen().name);
        DESprite fout = (DESprite) driver.field("foutSprite");
        DESprite balans = (DESprite) driver.field("weegschaalEvalSprite");
        String[] state = {"gsShowWrongAnswerToLow", "gsShowCorrectAnswer", "gsShowWrongAnswerToHigh"};
        String[] done = {"gsShowWrongAnswerToLowDone", "gsShowAnswerDone", "gsShowWrongAnswerToHighDone"};
        int[] balansPixmap = {1, 3, 2};

        // each exercise plays the first of too light, too heavy and right that it still owes
        List<Integer> wanted = new ArrayList<Integer>(Arrays.asList(-1, 1, 0));
        // A random bench may not offer every wanted outcome, so up to 20 exercises are played
        // before the final assertion decides.
        for (int exercise = 0; exercise < 20 && !wanted.isEmpty(); exercise++) {
            assertEquals("gsTouchControl", driver.state());
            assertSame(balans.getPixmap(0), balans.getPixmap());
            // Takes the first wanted outcome the bench can give, in the order too light, too
            // heavy, right.
            int comparison = 0;
            for (int w : wanted)
                if (pakje(w) != null) {
                    comparison = w;
                    break;
                }
            // Integer.valueOf makes remove drop the value. remove(0) on an int would drop the
            // element at index 0 instead.
            wanted.remove(Integer.valueOf(comparison));
            // The equal package is placed with two taps and the others are dragged, so both input
            // paths reach the scale.
            if (comparison == 0) {
                driver.tap(pakje(0));
                driver.tap(snappoint(1));
            } else {
                driver.drag(pakje(comparison), snappoint(1));
            }
            // comparison + 1 maps -1, 0 and 1 to indexes 0, 1 and 2. For example, too heavy (1)
            // expects gsShowWrongAnswerToHigh, then its done state, then balance pixmap 2.
            driver.framesUntilState(state[comparison + 1]);
            boolean foutShown = false;
            // foutShown records whether the cross appeared in any frame of the animation, capped
            // at 100 frames of 0.05 s.
            for (int i = 0; i < 100 && !driver.state().equals(done[comparison + 1]); i++) {
                driver.frame(0.05f);
                foutShown |= fout.isVisible();
            }
            assertEquals(done[comparison + 1], driver.state());
            // The cross must appear only for too light or too heavy, never for the equal package.
            assertEquals(comparison != 0, foutShown);
            assertSame(balans.getPixmap(balansPixmap[comparison + 1]), balans.getPixmap());

            driver.tap(10, 10);
            driver.frame(0.02f);
            assertEquals("Scenario 4", driver.screen().name);
        }
        assertTrue("too light, too heavy and right all played", wanted.isEmpty());
    }
}
