/*
 * Renders SVG assets into Pixmaps and keeps the results in a process-wide singleton. Each overload
 * parses the file and takes its bounds, or its limits when bounds are absent. It then creates a
 * bitmap, scales the canvas so that this rectangle fills the bitmap and draws the picture. Most
 * overloads cache the Pixmap itself, keyed by file, size, factor and colours, so callers with an
 * equal key share one instance. The SVGChangeColors overload caches PNG bytes instead, and
 * createPixmapFromSVG_NC caches nothing. A failed parse returns null and adds nothing to a cache.
 */
package fenrovio.edu.framework;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Picture;
import android.graphics.Rect;

import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGChangeColors;
import com.larvalabs.svgandroid.SVGParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public class DEBitmapFactory {
    /**
     * Read only by createPixmapFromSVG_NA; false means that overload clears the anti-alias paint
     * flag.
     */
    private static final boolean antiAlias = false;
    private static final DEBitmapFactory deBitmapFactory = new DEBitmapFactory();
    /**
     * Pixmap cache for the ARGB_4444 overloads; the same Pixmap object is handed to every caller
     * with an equal key.
     */
    private final ConcurrentHashMap<FileProperties, Pixmap> pixHashMap = new ConcurrentHashMap<FileProperties, Pixmap>();
    /**
     * PNG-compressed renderings for the SVGChangeColors overload, stored as byte streams and
     * decoded again on every hit.
     */
    private final ConcurrentHashMap<FileProperties, ByteArrayOutputStream> pngHashMap = new ConcurrentHashMap<FileProperties, ByteArrayOutputStream>();

    private DEBitmapFactory() {
    }

    public static DEBitmapFactory getInstance() {
        return deBitmapFactory;
    }

    public Pixmap createPixmapFromSVG(AssetManager assets, String file,
                                      int width, int height, Float factor) {
        Pixmap p = null;
        Rect rect = new Rect();
        // The key holds the factor as it was passed, before 0 is turned into 1.0f below, so
        // factors 0 and 1 get separate cache entries even though they render alike.
        FileProperties fp = new FileProperties(file, width, height, factor, -1, -1);
        p = pixHashMap.get(fp);
        if (p != null)
            return p;

        try {
            // A factor of 0 means unscaled.
            if (factor == 0)
                factor = 1.0f;
            // Target size is the requested size times the factor; for example, 100x50 at 1.5 gives
            // 150x75.
            int bWidth = Math.round(width * factor);
            int bHeight = Math.round(height * factor);
            SVG svg = SVGParser.getSVGFromAsset(assets, file);
            // Bounds are used when present; otherwise the parsed limits define the source
            // rectangle.
            if (svg.getBounds() == null)
                svg.getLimits().round(rect);
            else
                svg.getBounds().round(rect);

            Bitmap bitmap = Bitmap.createBitmap(bWidth, bHeight, Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            // Scaling each axis separately maps the source rectangle onto the bitmap, so the
            // aspect ratio follows the request: a 200x100 SVG drawn into 150x75 scales by 0.75 on
            // both axes, and drawn into 150x150 it scales by 0.75 and 1.5.
            float scaleW = (float) bWidth / rect.width();
            float scaleH = (float) bHeight / rect.height();
            canvas.scale(scaleW, scaleH);

            Picture pic = svg.getPicture();
            pic.draw(canvas);
            p = new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB4444);
            pixHashMap.put(fp, p);

        } catch (IOException e) {
            // Nothing is cached on failure, so a later call with the same key parses the file
            // again.
            p = null;
            e.printStackTrace();
        }
        return p;
    }

    public Pixmap createPixmapFromSVG(AssetManager assets, String file,
                                      int width, int height, int baseColor, int replacingColor, Float factor) {
        Pixmap p = null;
        Rect rect = new Rect();
        // The key carries both colours, so each colour swap of the same file and size is cached as
        // its own entry.
        FileProperties fp = new FileProperties(file, width, height, factor, baseColor, replacingColor);
        p = pixHashMap.get(fp);
        if (p != null)
            return p;
        try {
            if (factor == 0)
                factor = 1.0f;
            int bWidth = Math.round(width * factor);
            int bHeight = Math.round(height * factor);

            // The colours are passed to the parser, so the replacement is part of the rendering
            // that gets cached.
            SVG svg = SVGParser.getSVGFromAsset(assets, file, baseColor, replacingColor);
            if (svg.getBounds() == null)
                svg.getLimits().round(rect);
            else
                svg.getBounds().round(rect);

            Bitmap bitmap = Bitmap.createBitmap(bWidth, bHeight, Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            float scaleW = (float) bWidth / rect.width();
            float scaleH = (float) bHeight / rect.height();
            canvas.scale(scaleW, scaleH);

            Picture pic = svg.getPicture();
            pic.draw(canvas);
            p = new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB4444);
            pixHashMap.put(fp, p);

        } catch (IOException e) {
            p = null;
            e.printStackTrace();
        }
        return p;
    }

    public Pixmap createPixmapFromSVG(AssetManager assets, String file, SVGChangeColors changeColors, Float factor) {
        Pixmap p = null;
        Rect rect = new Rect();
        int bWidth;
        int bHeight;
        // The sizes are -1 because this overload takes the bitmap size from the SVG itself, and
        // the colour set object is matched through its own equals.
        FileProperties fp = new FileProperties(file, -1, -1, factor, changeColors);
        ByteArrayOutputStream bufferBitmap = pngHashMap.get(fp);
        // A hit decodes the stored PNG into a new ARGB_8888 bitmap, so each caller gets its own
        // Pixmap rather than a shared one.
        if (bufferBitmap != null) {
            InputStream stream = new ByteArrayInputStream(bufferBitmap.toByteArray());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            p = new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB8888);
        } else
            try {
                if (factor == 0)
                    factor = 1.0f;
                SVG svg = SVGParser.getSVGFromAsset(assets, file, changeColors);
                if (svg.getBounds() == null)
                    svg.getLimits().round(rect);
                else
                    svg.getBounds().round(rect);
                // Natural size times factor: a 33x20 rectangle at 1.5 gives round(49.5) = 50 by
                // 30.
                bWidth = Math.round(rect.width() * factor);
                bHeight = Math.round(rect.height() * factor);
                Bitmap bitmap = Bitmap.createBitmap(bWidth, bHeight, Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The scale is computed from the rounded size, so it is 50/33 ≈ 1.515 rather than
                // exactly 1.5, and the drawing still fills the bitmap.
                float scaleW = (float) bWidth / rect.width();
                float scaleH = (float) bHeight / rect.height();
                canvas.scale(scaleW, scaleH);
                Picture pic = svg.getPicture();
                pic.draw(canvas);
                p = new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB8888);

                // PNG at quality 100 is lossless, and this copy is what later calls decode.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                pngHashMap.put(fp, out);
            } catch (IOException e) {
                p = null;
                e.printStackTrace();
            }

        return p;
    }

    public Pixmap createPixmapFromSVG(AssetManager assets, String file, Float factor) {
        Pixmap p = null;
        Rect rect = new Rect();
        // Sizes of -1 mark a natural-size entry, so it cannot collide with a sized request for the
        // same file.
        FileProperties fp = new FileProperties(file, -1, -1, factor, -1, -1);
        p = pixHashMap.get(fp);
        if (p != null)
            return p;

        try {
            if (factor == 0)
                factor = 1.0f;
            SVG svg = SVGParser.getSVGFromAsset(assets, file);

            if (svg.getBounds() == null)
                svg.getLimits().round(rect);
            else
                svg.getBounds().round(rect);
            int bWidth = Math.round(rect.width() * factor);
            int bHeight = Math.round(rect.height() * factor);
            // The natural-size overloads store ARGB_4444, which takes half the bytes per pixel of
            // the ARGB_8888 used by the colour-set overload.
            Bitmap bitmap = Bitmap.createBitmap(bWidth, bHeight, Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            float scaleW = (float) bWidth / rect.width();
            float scaleH = (float) bHeight / rect.height();
            canvas.scale(scaleW, scaleH);
            Picture pic = svg.getPicture();
            pic.draw(canvas);
            p = new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB4444);
            pixHashMap.put(fp, p);

        } catch (IOException e) {
            p = null;
            e.printStackTrace();
        }
        return p;
    }

    /**
     * Its cache key has -2 for the sizes, so it and createPixmapFromSVG(assets, file, factor)
     * each return their own rendering of a file and factor.
     */
    public Pixmap createPixmapFromSVG_NA(AssetManager assets, String file, Float factor) {
        Pixmap p = null;
        Rect rect = new Rect();
        FileProperties fp = new FileProperties(file, -2, -2, factor, -1, -1);
        p = pixHashMap.get(fp);
        if (p != null)
            return p;

        try {
            if (factor == 0)
                factor = 1.0f;
            SVG svg = SVGParser.getSVGFromAsset(assets, file);

            if (svg.getBounds() == null)
                svg.getLimits().round(rect);
            else
                svg.getBounds().round(rect);
            int bWidth = Math.round(rect.width() * factor);
            int bHeight = Math.round(rect.height() * factor);
            Bitmap bitmap = Bitmap.createBitmap(bWidth, bHeight, Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);

            // Draw without anti-aliasing
            if (!antiAlias) {
                // Clears ANTI_ALIAS_FLAG on every paint the picture draws with, so edges come out
                // hard.
                PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(
                        Paint.ANTI_ALIAS_FLAG, 0);
                canvas.setDrawFilter(paintFlagsDrawFilter);
            }

            float scaleW = (float) bWidth / rect.width();
            float scaleH = (float) bHeight / rect.height();
            canvas.scale(scaleW, scaleH);
            Picture pic = svg.getPicture();
            pic.draw(canvas);
            p = new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB4444);
            pixHashMap.put(fp, p);

        } catch (IOException e) {
            p = null;
            e.printStackTrace();
        }
        return p;
    }

    /** Renders the SVG without caching the result. */
    public Pixmap createPixmapFromSVG_NC(AssetManager assets, String file, Float factor) {
        Pixmap p = null;
        Rect rect = new Rect();
        // Each call parses and renders the file again and returns a new Pixmap that no cache
        // holds.
        try {
            if (factor == 0)
                factor = 1.0f;
            SVG svg = SVGParser.getSVGFromAsset(assets, file);

            if (svg.getBounds() == null)
                svg.getLimits().round(rect);
            else
                svg.getBounds().round(rect);
            int bWidth = Math.round(rect.width() * factor);
            int bHeight = Math.round(rect.height() * factor);
            Bitmap bitmap = Bitmap.createBitmap(bWidth, bHeight, Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);

            float scaleW = (float) bWidth / rect.width();
            float scaleH = (float) bHeight / rect.height();
            canvas.scale(scaleW, scaleH);
            Picture pic = svg.getPicture();

            pic.draw(canvas);

            p = new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB4444);


        } catch (IOException e) {
            p = null;
            e.printStackTrace();
        }
        return p;
    }

    /**
     * Cache key for rendered SVGs. Overloads pass -1 for size and colour fields they do not use
     * (createPixmapFromSVG_NA -2 for the sizes).
     */
    private class FileProperties {
        final String name;
        final int height;
        final int width;
        final Float scaleFactor;
        final SVGChangeColors changeColors;

        /**
         * Wraps the two colours in a new SVGChangeColors, so even -1/-1 keys carry a non-null
         * colour set that equals compares.
         */
        private FileProperties(String name, int width, int height, Float scale, int baseColor, int replacingColor) {
            this.name = name;
            this.height = height;
            this.width = width;
            this.scaleFactor = scale;
            this.changeColors = new SVGChangeColors(baseColor, replacingColor);
        }

        /**
         * Used by the colour-set overload; the caller's SVGChangeColors is stored as it is, so its
         * own equals and hashCode decide matching.
         */
        private FileProperties(String name, int width, int height, Float scale, SVGChangeColors changeColors) {
            this.name = name;
            this.height = height;
            this.width = width;
            this.scaleFactor = scale;
            this.changeColors = changeColors;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FileProperties that = (FileProperties) o;

            if (height != that.height) return false;
            if (width != that.width) return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            if (scaleFactor != null ? !scaleFactor.equals(that.scaleFactor) : that.scaleFactor != null) return false;
            // Colours are compared only when this key has a colour set; a null set matches any
            // other key's colours.
            return changeColors == null || changeColors.equals(that.changeColors);

        }

        @Override
        public int hashCode() {
            // Combines the fields with the usual multiplier of 31; a null name or factor adds 0,
            // and a null colour set adds nothing.
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + height;
            result = 31 * result + width;
            result = 31 * result + (scaleFactor != null ? scaleFactor.hashCode() : 0);
            if (changeColors != null)
                result = 31 * result + changeColors.hashCode();
            return result;
        }
    }

}
