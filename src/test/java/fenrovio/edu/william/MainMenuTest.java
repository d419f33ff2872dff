/*
 * Drives the main menu through a GameDriver under Robolectric: it taps picture buttons, samples
 * the framebuffer, answers the dialogs the menu opens and checks the static state in Settings and
 * SessionParams. Buttons that open a dialog answer on the main looper, so the helpers idle the
 * driver after every tap or click before reading the latest shadow dialog. Private members are
 * reached by name through GameDriver.field. Because Settings and SessionParams are static, tests
 * overwrite and then reload them to prove what OK or a pause actually wrote to storage.
 */
package fenrovio.edu.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.badlogic.androidgames.framework.Music;

import fenrovio.edu.framework.DEPictureButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * Each test builds a new driver first, and every helper below reads from it.
     */
    private GameDriver driver;

    private DEPictureButton button(String name) {
        // The cast fails if the named field holds something other than a picture button.
        return (DEPictureButton) driver.field(name);
    }

    private DEPictureButton scenButton(int index) {
        // The array holds one button per scenario, indexed from 0; scenario names count from 1.
        return ((DEPictureButton[]) driver.field("scenButton"))[index];
    }

    /** The top left corner of a button's picture, as drawn in the framebuffer. */
    private int cornerPixel(DEPictureButton button) {
        // One short frame redraws the menu, so the sampled pixel shows the button's current
        // enabled state.
        driver.frame(0.02f);
        return driver.pixel(button.getLeft() + 3, button.getTop() + 3);
    }

    /** Taps a menu button that sends a broadcast, and returns the dialog William answers with. */
    private AlertDialog dialogFrom(String buttonName) {
        driver.tap(button(buttonName));
        // Idling lets the broadcast be delivered and the dialog be built before it is fetched.
        driver.idle();
        // This is simply the last dialog shown, so it is a stale one if the tap opened nothing.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Dialog buttons answer through the main looper. */
    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        driver.idle();
    }

    @Test
    public void scenarioButtonsToggleAndStartPlaysOnlySelectedOnes() {
        // Tapping each of the ten scenario buttons toggles it, and afterwards none is selected, so
        // Start is disabled and drawn in grey.
        driver = new GameDriver().toMainMenu();
        for (int i = 0; i < 10; i++)
            driver.tap(scenButton(i));
        assertFalse(button("startButton").isEnabled());
        assertEquals(Color.rgb(152, 153, 153), cornerPixel(button("startButton")));
        driver.tap(button("startButton"));
        // A tap on the disabled Start leaves the menu in place.
        assertEquals("MainMenu", driver.screen().name);

        driver.tap(scenButton(2));
        driver.tap(scenButton(6));
        assertTrue(scenButton(6).isSelected());
        assertTrue(button("startButton").isEnabled());
        int enabled = cornerPixel(button("startButton"));
        assertTrue(Color.red(enabled) < 16 && Color.green(enabled) > 100);
        // Each of six starts must open one of the two selected scenarios; indexes 2 and 6 give
        // Scenario 3 and Scenario 7. Back returns to the menu, and a frame lets it redraw before
        // the next tap.
        for (int round = 0; round < 6; round++) {
            driver.tap(button("startButton"));
            assertTrue(driver.screen().name, Arrays.asList("Scenario 3", "Scenario 7").contains(driver.screen().name));
            driver.william.onBackPressed();
            driver.frame(0.02f);
        }
    }

    @Test
    public void soundButtonTurnsAllSoundsOffAndOn() {
        driver = new GameDriver().toMainMenu();
        // The audio's private SoundPool and the playedSounds list of its Robolectric shadow are
        // read to count the sounds actually played.
        Object soundPool = GameDriver.field(driver.william.getAudio(), "soundPool");
        List<?> played = (List<?>) GameDriver.field(shadowOf((android.media.SoundPool) soundPool), "playedSounds");

        driver.tap(button("soundButton"));
        assertFalse(Settings.soundEnabled);
        // The list is cleared after the toggle, so only the scenario tap and the error sound could
        // add entries.
        played.clear();
        driver.tap(scenButton(0));
        SoundManager.playErrorSound();
        assertEquals(0, played.size());

        driver.tap(button("soundButton"));
        assertTrue(Settings.soundEnabled);
        // Turning sound back on plays at least one sound by itself.
        assertTrue(played.size() > 0);
    }

    @Test
    public void setupDialogSetsVolumeAndSoundAndCancelPutsTheVolumeBack() {
        driver = new GameDriver().toMainMenu();
        AudioManager audio = (AudioManager) driver.william.getSystemService(Context.AUDIO_SERVICE);
        // Volume 2 is a known starting value, different from what the seek bar sets next.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);

        AlertDialog dialog = dialogFrom("setupButton");
        SeekBar seekBar = dialog.findViewById(R.id.seekBar);
        Switch soundSwitch = dialog.findViewById(R.id.witch);
        Button testSound = dialog.findViewById(R.id.button);
        assertTrue(soundSwitch.isChecked());
        seekBar.setProgress(5);
        // The seek bar writes its progress straight to the music stream volume, without waiting
        // for OK.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        testSound.performClick();
        // The private MediaPlayer of the test music shows whether the test button started it.
        MediaPlayer player = (MediaPlayer) GameDriver.field(Assets.testActionsMusic, "mediaPlayer");
        assertTrue(player.isPlaying());
        // Turning the switch off stops the music and disables both the seek bar and the test
        // button.
        soundSwitch.setChecked(false);
        assertFalse(player.isPlaying());
        assertFalse(seekBar.isEnabled());
        assertFalse(testSound.isEnabled());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(Settings.soundEnabled);
        // The flag is forced true and then reloaded, so a false value afterwards can only come
        // from what OK saved.
        Settings.soundEnabled = true;
        Settings.load(driver.william.getFileIO());
        assertFalse("saved", Settings.soundEnabled);

        dialog = dialogFrom("setupButton");
        soundSwitch = dialog.findViewById(R.id.witch);
        // The reopened dialog starts from the saved off state, with the seek bar still disabled.
        assertFalse(((SeekBar) dialog.findViewById(R.id.seekBar)).isEnabled());
        soundSwitch.setChecked(true);
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(9);
        // Cancel brings back the volume from when the dialog opened, 5, not the 9 set inside it.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
    /** Starts what the last startActivity asked for, as Android would. */
    private <T extends android.app.Activity> T startNext(Class<T> type) {
        // Robolectric only records the start request, so the test checks its target class and then
        // builds that activity from the same intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The viewer intent for the copied PDF; null when the activity showed an error instead. */
    private void assertPdfViewerStarted(android.app.Activity opener, String fileName) {
        // The activity that was just built asks in turn for a viewer, which shows up as the next
        // recorded start.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        // The PDF is shared by content URI under this provider authority, and a non-empty copy
        // must exist in the external files directory.
        assertEquals("fenrovio.edu.william.provider", view.getData().getAuthority());
        assertTrue(new java.io.File(opener.getExternalFilesDir(null), fileName).length() > 0);
        assertTrue(opener.isFinishing());
    }

    @Test
    public void privacyButtonShowsThePrivacyStatementOrAnError() {
        driver = new GameDriver().toMainMenu();
        AlertDialog dialog = dialogFrom("setupButton");
        dialog.findViewById(R.id.privacyButton).performClick();
        assertPdfViewerStarted(startNext(OpenGdpr.class), "privacy_statement.pdf");

        dialog.findViewById(R.id.privacyButton).performClick();
        // With checkActivities(true), Robolectric refuses intents that no activity resolves, so on
        // the second open no viewer is found.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        OpenGdpr withoutViewer = startNext(OpenGdpr.class);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        // Without a viewer the activity shows an error dialog and stays open until its OK is
        // pressed and the looper runs.
        assertFalse(withoutViewer.isFinishing());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.idle();
        assertTrue(withoutViewer.isFinishing());
    }

    @Test
    public void manualButtonShowsTheManual() {
        driver = new GameDriver().toMainMenu();
        driver.tap(button("manualButton"));
        assertPdfViewerStarted(startNext(OpenPdfManual.class), "william_manual.pdf");
    }
    @Test
    public void settingsDialogAppliesItsRulesAndOkSavesAndCancelRestores() {
        driver = new GameDriver().toMainMenu();
        SessionParams params = SessionParams.getInstance();
        AlertDialog dialog = dialogFrom("settingsButton");
        TextView level = dialog.findViewById(R.id.topLevelDisplay);
        ToggleButton additionNoBridge = dialog.findViewById(R.id.additionNoBridgeButton);
        ToggleButton subtractionNoBridge = dialog.findViewById(R.id.subtractionNoBridgeButton);
        // The level starts at 100 with Up disabled, so 100 is the top of its range.
        assertEquals("100", level.getText().toString());
        assertFalse(dialog.findViewById(R.id.topLevelUpButton).isEnabled());

        ((ToggleButton) dialog.findViewById(R.id.multiplayingButton)).performClick();
        ((ToggleButton) dialog.findViewById(R.id.divisionButton)).performClick();
        // Both toggles are clicked, and afterwards division is absent from the static operation
        // list, since the dialog writes to SessionParams at once.
        assertFalse(SessionParams.containsOperation(SessionParams.Operation.opeDivision));
        // Nine presses take 100 down to 10, steps of 10; at 10 the bridging addition and
        // multiplying buttons are disabled.
        for (int i = 0; i < 9; i++)
            dialog.findViewById(R.id.topLevelDownButton).performClick();
        assertEquals("10", level.getText().toString());
        assertFalse(dialog.findViewById(R.id.additionBridgeButton).isEnabled());
        assertFalse(dialog.findViewById(R.id.multiplayingButton).isEnabled());
        // The next Down goes from 10 to 5, and Down is then disabled, so 5 is the floor.
        dialog.findViewById(R.id.topLevelDownButton).performClick();
        assertEquals("5", level.getText().toString());
        assertFalse(dialog.findViewById(R.id.topLevelDownButton).isEnabled());
        // Up from 5 gives 6, and SessionParams already holds 6 before OK is pressed.
        dialog.findViewById(R.id.topLevelUpButton).performClick();
        assertEquals(6, params.getTopLevel());

        // With subtraction without bridging off, addition without bridging is the only operation
        // left, so its toggle stays checked and is disabled.
        subtractionNoBridge.performClick();
        assertEquals(Arrays.asList(SessionParams.Operation.opeAdditionNoBridge), SessionParams.getOperationList());
        assertTrue(additionNoBridge.isChecked());
        assertFalse("the last operation stays", additionNoBridge.isEnabled());
        // The four example sums follow the new settings: each splits on + and = into a, b and c,
        // with a + b = c and c at most the top level of 6.
        for (int id : new int[] {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4}) {
            String[] sum = ((TextView) dialog.findViewById(id)).getText().toString().split("[+=]");
            assertEquals(3, sum.length);
            assertEquals(Integer.parseInt(sum[0]) + Integer.parseInt(sum[1]), Integer.parseInt(sum[2]));
            assertTrue(Integer.parseInt(sum[2]) <= 6);
        }
        ((ToggleButton) dialog.findViewById(R.id.useDecimalsButton)).performClick();
        assertTrue(params.isScen8UseNegAndDecimals());
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // The level is set to 77 and then reloaded, so reading 6 afterwards proves that OK saved
        // it.
        params.setTopLevel(77);
        SessionParams.load(driver.william.getFileIO());
        assertEquals("saved", 6, params.getTopLevel());
        assertTrue(params.isScen8UseNegAndDecimals());

        dialog = dialogFrom("settingsButton");
        dialog.findViewById(R.id.topLevelUpButton).performClick();
        ((ToggleButton) dialog.findViewById(R.id.subtractionNoBridgeButton)).performClick();
        // The changes are live, so two operations are counted before Cancel, and Cancel must roll
        // back both the level and the operations.
        assertEquals(2, params.GetOperationsCount());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(6, params.getTopLevel());
        assertEquals(Arrays.asList(SessionParams.Operation.opeAdditionNoBridge), SessionParams.getOperationList());
    }

    @Test
    public void subtractionWithBridgingAlwaysBorrows() {
        driver = new GameDriver().toMainMenu();
        AlertDialog dialog = dialogFrom("settingsButton");
        // Clicking these five toggles leaves subtraction with bridging as the only operation, as
        // the next line asserts.
        for (int id : new int[] {R.id.subtractionBridgeButton, R.id.additionNoBridgeButton, R.id.subtractionNoBridgeButton, R.id.multiplayingButton, R.id.divisionButton})
            ((ToggleButton) dialog.findViewById(id)).performClick();
        assertEquals(Arrays.asList(SessionParams.Operation.opeSubtractionBridge), SessionParams.getOperationList());
        for (int round = 0; round < 5; round++) {
            dialog.findViewById(R.id.exampleButton).performClick();
            for (int id : new int[] {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4}) {
                String sum = ((TextView) dialog.findViewById(id)).getText().toString();
                String[] terms = sum.split("[-=]");
                // Every example must borrow: the first number's units digit is below the second's,
                // as in 42-17, where 2 < 7. Five rounds of four sums are checked.
                assertTrue(sum, Integer.parseInt(terms[0]) % 10 < Integer.parseInt(terms[1]) % 10);
            }
        }
    }

    @Test
    public void whatTheMenuSetsIsReadBackOnTheNextStart() {
        driver = new GameDriver().toMainMenu();
        driver.tap(scenButton(1));
        driver.tap(button("soundButton"));
        AlertDialog dialog = dialogFrom("settingsButton");
        dialog.findViewById(R.id.topLevelDownButton).performClick();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The controller is paused as when the app is left. The top level is then set to 100 in
        // memory, so the 90 read by the next driver must come from storage.
        driver.controller.pause();
        SessionParams.getInstance().setTopLevel(100);

        // A new driver starts the app again, and the static settings are read back from storage.
        driver = new GameDriver();
        assertFalse(Settings.scenSelected[1]);
        assertTrue(Settings.scenSelected[2]);
        assertFalse(Settings.soundEnabled);
        // A single Down from 100 gave 90.
        assertEquals(90, SessionParams.getInstance().getTopLevel());
    }

    /** The quit dialog is built after a background task, on the main looper. */
    private AlertDialog quitDialog() throws InterruptedException {
        // The dialog shown before is remembered, so the loop waits for a different one, idling up
        // to 100 times with a 10 ms sleep each time. If none appears, the old dialog is returned.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        driver.william.onBackPressed();
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
            Thread.sleep(10);
            driver.idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void backLeavesAScenarioAndAsksBeforeQuitting() throws InterruptedException {
        driver = new GameDriver().toMainMenu();
        // The index counts from 0, so 5 opens Scenario 6.
        driver.william.activateScenario(5);
        assertEquals("Scenario 6", driver.screen().name);
        // Back from a scenario returns to the menu with no dialog; only Back on the menu asks
        // before quitting.
        driver.william.onBackPressed();
        assertEquals("MainMenu", driver.screen().name);

        AlertDialog dialog = quitDialog();
        assertNotNull(dialog);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.quit_application), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.click_yes_to_quit), shadowOf(dialog).getMessage().toString());
        assertEquals(R.drawable.icon, shadowOf(dialog).getIconId());
        // No keeps the activity running and closes the dialog.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(driver.william.isFinishing());

        dialog = quitDialog();
        // Yes finishes the activity.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(driver.william.isFinishing());
    }
}
