/*
 * Checks that clearPixmap on DESprite removes the pixmap at a given index and shifts the later
 * ones down. An index past the end must leave the list as it is.
 */
package fenrovio.edu.framework;

import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DESpriteTest {
    @Test
    public void clearPixmapRemovesThePixmapAtItsIndexAndNothingPastTheEnd() {
        Pixmap[] pixmaps = new Pixmap[3];
        for (int i = 0; i < 3; i++)
            pixmaps[i] = new AndroidPixmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), Graphics.PixmapFormat.ARGB8888);
        // The constructor's pixmap is index 0, and the two added ones follow at 1 and 2.
        DESprite sprite = new DESprite(pixmaps[0]);
        sprite.addPixmap(pixmaps[1]);
        sprite.addPixmap(pixmaps[2]);

        sprite.clearPixmap(1);
        assertSame(pixmaps[0], sprite.getPixmap(0));
        assertSame(pixmaps[2], sprite.getPixmap(1));
        // Only two pixmaps remain, so index 2 is past the end; the call must neither throw nor
        // change index 1.
        sprite.clearPixmap(2);
        assertSame(pixmaps[2], sprite.getPixmap(1));
    }
}
