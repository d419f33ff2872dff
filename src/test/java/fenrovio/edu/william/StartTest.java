/*
 * Checks start-up: the loading screen hands over to a splash screen that shows five different
 * intro images and then to the main menu, and loading takes each sound from its own file. The
 * second test wraps William's Audio and Game in dynamic proxies so that every sound object
 * returned is recorded against the file name it was asked for.
 */
package fenrovio.edu.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.androidgames.framework.Audio;
import com.badlogic.androidgames.framework.Game;

import fenrovio.edu.framework.DESprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void williamLoadsShowsTheSplashImagesAndDrawsTheMainMenu() {
        GameDriver driver = new GameDriver();
        assertEquals("LoadingScreen", driver.screen().name);

        driver.frame(0.02f);
        assertEquals("SplashScreen", driver.screen().name);
        DESprite animatie = (DESprite) driver.field("animatieSprite");
        // The centre pixel of the animation sprite is sampled on each frame that drew; five
        // distinct colours there count as five images, so two images with the same centre colour
        // would count once.
        int x = animatie.getLeft() + animatie.getWidth() / 2;
        int y = animatie.getTop() + animatie.getHeight() / 2;
        Set<Integer> images = new LinkedHashSet<Integer>();
        // Capped at 100 frames, so a splash that never ends stops the loop and the MainMenu
        // assertion below fails.
        for (int i = 0; i < 100 && "SplashScreen".equals(driver.screen().name); i++) {
            if (driver.frame(0.05f) && "SplashScreen".equals(driver.screen().name))
                images.add(driver.pixel(x, y));
        }
        assertEquals("five intro images", 5, images.size());

        assertEquals("MainMenu", driver.screen().name);
        // The corner must show this colour while a point halfway across and a quarter down must
        // not, so the menu draws something over its background.
        assertEquals(0xFF868686, driver.pixel(1, 1));
        assertNotEquals(0xFF868686, driver.pixel(driver.framebuffer().getWidth() / 2, driver.framebuffer().getHeight() / 4));
    }

    /** The loading screen runs on William with an Audio that notes which file gave which sound. */
    @Test
    public void loadingReadsEachSoundFromItsOwnFile() {
        GameDriver driver = new GameDriver();
        Audio audio = driver.william.getAudio();
        Map<Object, String> files = new HashMap<Object, String>();
        // Every Audio call goes on to the real Audio, and the returned object is mapped to the
        // call's first argument taken as the file name, so only methods whose first argument is a
        // String can be recorded.
        Audio noting = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[] {Audio.class}, (proxy, method, args) -> {
            Object sound = method.invoke(audio, args);
            files.put(sound, (String) args[0]);
            return sound;
        });
        // Only getAudio is replaced; every other Game call is passed to driver.william.
        Game game = (Game) Proxy.newProxyInstance(Game.class.getClassLoader(), new Class<?>[] {Game.class},
                (proxy, method, args) -> method.getName().equals("getAudio") ? noting : method.invoke(driver.william, args));
        new LoadingScreen(game).update(0.02f);
        assertEquals("sounds/S1_2.ogg", files.get(Assets.s1_2_Sound));
        assertEquals("sounds/S10_2.ogg", files.get(Assets.s10_2_Sound));
    }
}
