/*
 * Checks that Settings.save and Settings.load round-trip the ten scenario flags, the ten scenario
 * levels and the sound switch through AndroidFileIO under Robolectric.
 */
package fenrovio.edu.william;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.badlogic.androidgames.framework.impl.AndroidFileIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void settingsAreSavedAndReadBackThroughAndroidFileIO() {
        // External storage is reported as mounted before AndroidFileIO is built, so the file IO
        // starts with storage present.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AndroidFileIO fileIO = new AndroidFileIO(RuntimeEnvironment.getApplication());
        boolean[] selected = {true, false, true, false, true, true, false, true, true, false};
        int[] levels = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        // Copied into the static arrays rather than assigned, so the test expects Settings to
        // already hold arrays with at least ten entries.
        System.arraycopy(selected, 0, Settings.scenSelected, 0, 10);
        System.arraycopy(levels, 0, Settings.scenLevel, 0, 10);
        Settings.soundEnabled = false;
        Settings.save(fileIO);

        // Every saved value is overwritten with a different one, so the assertions can only pass
        // if load reads the file back.
        java.util.Arrays.fill(Settings.scenSelected, true);
        java.util.Arrays.fill(Settings.scenLevel, 1);
        Settings.soundEnabled = true;
        Settings.load(fileIO);

        assertArrayEquals(selected, Settings.scenSelected);
        assertArrayEquals(levels, Settings.scenLevel);
        assertFalse(Settings.soundEnabled);
    }
}
