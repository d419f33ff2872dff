/*
 * Checks Scenario 5, where the player selects the photos whose tag equals the exercise's z value
 * and then confirms. answerRight selects every matching photo that is not yet selected and
 * confirms. It expects the right answer, and reports whether any photo showed a sum other than a
 * division. nextExercise touches the screen and expects a fresh exercise in the same scenario. The
 * second test changes the shared SessionParams settings and plays many exercises on a daemon
 * thread, with a time limit.
 */
package fenrovio.edu.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fenrovio.edu.framework.DEPictureButton;
import fenrovio.edu.framework.DESprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Scenario 5: select every photo whose sum equals the target number, then Confirm. */
@RunWith(RobolectricTestRunner.class)
public class Scen5Test {
    private GameDriver driver;

    /**
     * Read again on every call because each exercise replaces the opgave field.
     */
    private int target() {
        return ((Opgave) driver.field("opgave")).getzValue();
    }

    /** Taps the photo and waits out the flash that a selection shows. */
    private void tapPhoto(DEPictureButton photo) {
        // A selection plays a short flash, so the next tap waits until the screen takes touches
        // again.
        driver.tap(photo);
        driver.framesUntilState("gsTouchControl");
    }

    /** Selects every photo that matches the target and confirms; true when some photo was no division. */
    private boolean answerRight() {
        boolean otherSums = false;
        int selected = 0;
        // The loop stops at the first null entry, so only the photos in use before it are looked
        // at.
        for (DEPictureButton photo : (DEPictureButton[]) driver.field("pictureButton")) {
            if (photo == null)
                break;
            // A caption without ":" counts as a sum that is not a division. This is the flag the
            // method returns.
            otherSums |= !photo.getCaption().contains(":");
            // A photo that is already selected is skipped, because a tap toggles the selection
            // off, as the first test shows.
            if (photo.getTag() == target() && !photo.isSelected()) {
                tapPhoto(photo);
                selected++;
            }
        }
        // The number of photos tapped must equal aantalTeZoeken. A screen that hides a matching
        // photo, or shows an extra one, fails here.
        assertEquals((int) (Integer) driver.field("aantalTeZoeken"), selected);
        driver.tap((DEPictureButton) driver.field("confirmButton"));
        assertEquals("gsShowCorrectAnswer", driver.state());
        driver.framesUntilState("gsShowcorrectAnswerDone");
        DESprite man = (DESprite) driver.field("goedFoutSprite");
        // After a right answer the test expects pixmap 1 on the man sprite.
        assertSame(man.getPixmap(1), man.getPixmap());
        return otherSums;
    }

    /**
     * Counts the visible crosses, which is how many crosses the screen shows right now.
     */
    private int crosses(DESprite[] kruis) {
        int count = 0;
        for (DESprite sprite : kruis)
            if (sprite.isVisible())
                count++;
        return count;
    }

    private void nextExercise() {
        driver.tap(10, 10);
        driver.frame(0.02f);
        assertEquals("Scenario 5", driver.screen().name);
        assertEquals("gsTouchControl", driver.state());
    }

    @Test
    public void aWrongPhotoGetsAnotherTryThenTheMatchingPhotosThenNextExercise() {
        driver = new GameDriver().toMainMenu().startOnly(4);
        assertEquals("Scenario 5", driver.screen().name);
        assertEquals("gsTouchControl", driver.state());
        DESprite man = (DESprite) driver.field("goedFoutSprite");
        DESprite[] kruis = (DESprite[]) driver.field("kruisSprites");

        // a photo with another sum: the wrong man and a cross, then the selection stays
        DEPictureButton wrong = null;
        // Keeps the last photo whose tag differs from the target. At least one such photo must
        // exist, or the tap below gets null.
        for (DEPictureButton photo : (DEPictureButton[]) driver.field("pictureButton"))
            if (photo.getTag() != target())
                wrong = photo;
        tapPhoto(wrong);
        driver.tap((DEPictureButton) driver.field("confirmButton"));
        assertEquals("gsShowWrongAnswer", driver.state());
        driver.framesUntilState("gsShowWrongAnswerDone");
        assertSame(man.getPixmap(2), man.getPixmap());
        assertEquals(1, crosses(kruis));
        // This touch returns straight to gsTouchControl, hides the cross and keeps the wrong photo
        // selected. Tapping it again clears it, so answerRight starts with no wrong selection.
        driver.tap(10, 10);
        assertEquals("gsTouchControl", driver.state());
        assertEquals(0, crosses(kruis));
        assertTrue(wrong.isSelected());
        driver.tap(wrong);
        assertFalse(wrong.isSelected());

        answerRight();
        nextExercise();
        assertSame(man.getPixmap(0), man.getPixmap());
    }

    /**
     * Replaces the operation list with this single operation and sets the top level. These are
     * shared static settings, so they hold for every exercise made after this call.
     */
    private void choose(int topLevel, SessionParams.Operation operation) {
        SessionParams.getInstance().setTopLevel(topLevel);
        SessionParams.getOperationList().clear();
        SessionParams.addOperation(operation);
    }

    /**
     * Narrow choices: division with bridging alone also shows the easier sums; addition without
     * bridging up to 5 has only eight sums for six photos. Every exercise gets made.
     */
    @Test
    public void narrowChoicesStillMakeEveryExercise() throws Exception {
        driver = new GameDriver().toMainMenu();
        // Division with bridging at top level 100 is the only choice for the first ten exercises.
        choose(100, SessionParams.Operation.opeDivisionBridge);
        // played on a daemon thread, so an exercise that never gets made fails instead of hanging
        FutureTask<Boolean> play = new FutureTask<Boolean>(() -> {
            driver.startOnly(4);
            boolean otherSums = false;
            for (int exercise = 0; exercise < 10; exercise++) {
                otherSums |= answerRight();
                nextExercise();
            }
            // Making exercises must leave the chosen operation list unchanged.
            assertEquals(Collections.singletonList(SessionParams.Operation.opeDivisionBridge), SessionParams.getOperationList());

            choose(5, SessionParams.Operation.opeAdditionNoBridge);
            // Scenario 4 is activated again so that the next exercises are made under the narrower
            // settings.
            driver.william.activateScenario(4);
            // Twenty exercises from only eight possible sums make repeats certain, so every
            // exercise must still be built.
            for (int exercise = 0; exercise < 20; exercise++) {
                answerRight();
                nextExercise();
            }
            return otherSums;
        });
        Thread thread = new Thread(play);
        thread.setDaemon(true);
        thread.start();
        // True only if at least one division exercise also showed a photo with a sum that is not a
        // division.
        assertTrue(play.get(60, TimeUnit.SECONDS));
    }
}
