/*
 * Drives the William game through GameDriver with a shadowed accelerometer and checks that a shake
 * after an answer moves the game to a new exercise and draws it, in scenarios 1, 4, 8 and 10.
 * Setup registers the sensor and brings the game to the main menu; start opens one scenario and
 * takes its snap manager by reflection. Each test then reaches an answer state by dragging or
 * tapping, and shake asserts the states gsNewExercise then gsTouchControl and compares frame
 * buffer pictures. Scenario 4 also checks that one shaken frame alone is not taken as a shake.
 */
package fenrovio.edu.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import fenrovio.edu.framework.DEPictureButton;
import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** A shake after the answer goes on to a new exercise, drawn, as a touch does. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ShadowSensorManager sensors;
    private GameDriver driver;
    private DESnapManager snaps;

    @Before
    public void accelerometerBeforeStart() {
        // The accelerometer is added to the shadow SensorManager before GameDriver is created, so
        // it is already present when the game starts.
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        driver = new GameDriver().toMainMenu();
    }

    private void start(int scenario) {
        driver.startOnly(scenario);
        snaps = (DESnapManager) driver.field("snapManager");
    }

    /**
     * Z = 16 once a frame until the screen asks for a new exercise. The next frame draws it: the
     * picture is that of the new state, not the old one, and the frames after run quietly.
     */
    private void shake() {
        // A copy is needed because the live frame buffer is redrawn by the following frames.
        Bitmap old = driver.framebuffer().copy(Bitmap.Config.ARGB_8888, false);
        // At most 20 frames of Z = 16 are fed, one sensor event per frame; the loop stops as soon
        // as the state is gsNewExercise, so the number of frames a shake takes is not fixed here.
        for (int i = 0; i < 20 && !driver.state().equals("gsNewExercise"); i++) {
            accelZ(16);
            driver.frame(0.02f);
        }
        assertEquals("gsNewExercise", driver.state());
        // The frame's return value is asserted true, the same value StartTest uses to pick frames
        // that drew.
        assertTrue(driver.frame(0.02f));
        assertEquals("gsTouchControl", driver.state());
        Bitmap drawn = driver.framebuffer().copy(Bitmap.Config.ARGB_8888, false);
        assertFalse(old.sameAs(drawn));
        // After an invalidate, one more frame must give the same picture, so the first frame after
        // the shake already drew the whole new exercise.
        driver.screen().invalidateScreen();
        driver.frame(0.02f);
        assertTrue(drawn.sameAs(driver.framebuffer()));
        // Forty frames of 0.05 s, two seconds, with no further sensor events must not leave
        // gsTouchControl.
        driver.frames(40, 0.05f);
        assertEquals("gsTouchControl", driver.state());
    }

    @Test
    public void scenario1DuringTheWorkedAnswer() {
        start(0);
        // Scans sources upward from snappoint 4 for the first sprite with a nonzero tag and drags
        // it to snappoint 1; the loop has no upper bound and needs such a sprite to exist.
        for (int ide = 4; ; ide++)
            if (snaps.getSnappointByIde(ide).getSprite().getTag() != 0) {
                driver.drag(snaps.getSnappointByIde(ide), snaps.getSnappointByIde(1));
                break;
            }
        driver.framesUntilState("gsShowAnswer");
        shake();
    }

    private void accelZ(float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, z}).build());
    }

    private void rightPackage() {
        // The right package is the source whose sprite tag equals opgave[0].getzValue(); the
        // search runs upward from snappoint 4 without a bound.
        Opgave[] opgave = (Opgave[]) driver.field("opgave");
        for (int ide = 4; ; ide++)
            if (snaps.getSnappointByIde(ide).getSprite().getTag() == opgave[0].getzValue()) {
                driver.drag(snaps.getSnappointByIde(ide), snaps.getSnappointByIde(1));
                break;
            }
        driver.framesUntilState("gsShowAnswerDone");
    }

    @Test
    public void scenario4AfterARightPackageAndEachExerciseCountsItsOwnShake() {
        start(3);
        rightPackage();
        shake();
        // Z goes back to 0 so the second exercise starts from a still reading before the single
        // shaken frame below.
        accelZ(0);
        rightPackage();
        accelZ(16);
        driver.frame(0.02f);
        assertEquals("one shaken frame is not a shake", "gsShowAnswerDone", driver.state());
    }

    @Test
    public void scenario8AfterARightAnswerShowsWilliamAgain() {
        start(7);
        DESprite[] stenen = (DESprite[]) driver.field("steenSprites");
        // For each of the four stones in array order, finds which of sources 8 to 11 holds it and
        // drags it to target 1 + 2 * i, so stones 0 to 3 land on targets 1, 3, 5 and 7.
        for (int i = 0; i < 4; i++)
            for (int ide = 8; ide < 12; ide++)
                if (snaps.getSnappointByIde(ide).getSprite() == stenen[i])
                    driver.drag(snaps.getSnappointByIde(ide), snaps.getSnappointByIde(1 + 2 * i));
        driver.tap((DEPictureButton) driver.field("confirmButton"));
        driver.framesUntilState("gsShowcorrectAnswerDone");
        shake();
        assertTrue(((DESprite) driver.field("williamSprite")).isVisible());
        assertFalse(((DESprite) driver.field("goedFoutSprite")).isVisible());
    }

    @Test
    public void scenario10AfterARightAnswer() {
        start(9);
        // Each stair gets the smallest-tagged block still on sources 4 to 6, so stairs 1 to 3 end
        // in rising tag order; tags 3, 1, 2 on sources 4, 5, 6 go to the stairs as 1, 2, 3.
        for (int stair = 1; stair <= 3; stair++) {
            DESnappoint smallest = null;
            for (int ide = 4; ide <= 6; ide++) {
                DESnappoint block = snaps.getSnappointByIde(ide);
                // Sources already emptied have a null sprite and are skipped.
                if (block.getSprite() != null && (smallest == null || block.getSprite().getTag() < smallest.getSprite().getTag()))
                    smallest = block;
            }
            driver.drag(smallest, snaps.getSnappointByIde(stair));
        }
        driver.tap((DEPictureButton) driver.field("confirmButton"));
        driver.framesUntilState("gsShowcorrectAnswerDone");
        shake();
    }
}
