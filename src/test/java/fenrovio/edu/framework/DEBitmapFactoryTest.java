/*
 * Renders one asset SVG through DEBitmapFactory twice. At scale 2, the pixmap must be 126 by 86
 * and its pixel at 3, 3 must be close to the start colour. With an SVGChangeColors from start to
 * end at scale 1, that pixel must equal end exactly.
 */
package fenrovio.edu.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.graphics.Color;

import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;
import com.larvalabs.svgandroid.SVGChangeColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DEBitmapFactoryTest {
    @Test
    public void rendersAnAssetSvgWithAndWithoutAColourChange() {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        int start = Color.rgb(0, 117, 0);
        int end = Color.rgb(152, 153, 153);

        Pixmap plain = DEBitmapFactory.getInstance().createPixmapFromSVG(assets, "main/Start.svg", 2f);
        assertEquals(126, plain.getWidth());
        assertEquals(86, plain.getHeight());
        int pixel = ((AndroidPixmap) plain).bitmap.getPixel(3, 3);
        // The plain render is compared with a margin of under 16 per channel; the recoloured pixel
        // below must match exactly.
        assertTrue(Color.red(pixel) < 16 && Math.abs(Color.green(pixel) - 117) < 16 && Color.blue(pixel) < 16);

        Pixmap changed = DEBitmapFactory.getInstance().createPixmapFromSVG(assets, "main/Start.svg",
                new SVGChangeColors(start, end), 1f);
        assertEquals(end, ((AndroidPixmap) changed).bitmap.getPixel(3, 3));
    }
}
