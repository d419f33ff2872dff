package fenrovio.edu.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import fenrovio.edu.framework.DESprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashSet;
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
        int x = animatie.getLeft() + animatie.getWidth() / 2;
        int y = animatie.getTop() + animatie.getHeight() / 2;
        Set<Integer> images = new LinkedHashSet<Integer>();
        for (int i = 0; i < 100 && "SplashScreen".equals(driver.screen().name); i++) {
            if (driver.frame(0.05f) && "SplashScreen".equals(driver.screen().name))
                images.add(driver.pixel(x, y));
        }
        assertEquals("five intro images", 5, images.size());

        assertEquals("MainMenu", driver.screen().name);
        assertEquals(0xFF868686, driver.pixel(1, 1));
        assertNotEquals(0xFF868686, driver.pixel(driver.framebuffer().getWidth() / 2, driver.framebuffer().getHeight() / 4));
    }
}
