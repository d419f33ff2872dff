/*
 * Records the lifecycle calls William makes when it sets a screen, lays an overlay over it and
 * removes the overlay. Both Recording screens append to one shared list, so the test can compare
 * the full order of calls across screens. The overlay part checks which screen is current and
 * which is underneath while the overlay is shown.
 */
package fenrovio.edu.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenSwitchTest {
    /**
     * Shared by both recording screens, so the order of calls between screens is kept.
     */
    private final List<String> calls = new ArrayList<String>();

    private class Recording extends Screen {
        Recording(Game game, String name) {
            super(game);
            this.name = name;
        }

        @Override public void update(float deltaTime) { calls.add(name + ".update"); }
        @Override public boolean present(float deltaTime) { return false; }
        @Override public void pause() { calls.add(name + ".pause"); }
        @Override public void resume() { calls.add(name + ".resume"); }
        @Override public void dispose() { calls.add(name + ".dispose"); }
        @Override public void invalidateScreen() { }
    }

    @Test
    public void screensSwitchAndOverlayInTheDocumentedOrder() {
        William william = new GameDriver().william;
        Recording base = new Recording(william, "base");
        Recording overlay = new Recording(william, "overlay");

        william.setScreen(base);
        // Cleared so that only the calls caused by the overlay are compared.
        calls.clear();
        william.setOverlayScreen(overlay);
        assertSame(overlay, william.getCurrentScreen());
        assertSame(base, william.getOverlayedScreen());
        william.quitOverlayScreen();
        assertSame(base, william.getCurrentScreen());
        // Showing the overlay resumes and updates it. Quitting it pauses and disposes it, then
        // resumes and updates the base.
        assertEquals(Arrays.asList("overlay.resume", "overlay.update",
                "overlay.pause", "overlay.dispose", "base.resume", "base.update"), calls);

        calls.clear();
        william.setScreen(overlay);
        // A plain switch pauses and disposes the old screen before it resumes and updates the new
        // one.
        assertEquals(Arrays.asList("base.pause", "base.dispose", "overlay.resume", "overlay.update"), calls);
    }
}
