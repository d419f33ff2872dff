/*
 * Owns the snappoint list of one screen and paints what it holds. paintSprites draws the visible
 * sprites in list order, and paintCrossOnSnappoint lays a diagonal cross over one snappoint's
 * rectangle. Lookup by ide is a linear scan in insertion order, so when two snappoints share an
 * ide, the first one added always wins. The cross bitmap is the only cached state, and one bitmap
 * serves every snappoint of the same size and colour.
 */
package fenrovio.edu.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;

import java.util.ArrayList;

/**
 * Keeps the snappoints of a screen, in the order added, and paints their sprites.
 */
public class DESnapManager {
	private final ArrayList<DESnappoint> snappoints = new ArrayList<DESnappoint>();
	/**
	 * Null until the first cross is painted; crossColor is the colour this bitmap was drawn in.
	 */
	private Pixmap crossPixmap;
	private int crossColor;

	public DESnapManager() {
	}

	public void addSnapPoint(DESnappoint snappoint) {
		snappoints.add(snappoint);
	}

	/**
	 * Returns the first snappoint with this ide, or null when there is none.
	 */
	public DESnappoint getSnappointByIde(int ide) {
		for (DESnappoint snappoint : snappoints)
			if (snappoint.getIde() == ide)
				return snappoint;
		return null;
	}

	/**
	 * Draws each visible linked sprite at its own left and top, whether the snappoint is enabled
	 * or not. Later snappoints paint over earlier ones.
	 */
	public void paintSprites(Graphics g) {
		for (DESnappoint snappoint : snappoints) {
			DESprite sprite = snappoint.getSprite();
			if (sprite != null && sprite.isVisible())
				g.drawPixmap(sprite.getPixmap(), sprite.getLeft(), sprite.getTop());
		}
	}

	/**
	 * Draws an X from corner to corner of the snappoint's rectangle. The pixmap is kept and only
	 * rebuilt when the size or colour changes.
	 */
	public void paintCrossOnSnappoint(DESnappoint snappoint, Graphics g, int color) {
		int width = snappoint.getWidth();
		int height = snappoint.getHeight();
		// createBitmap rejects a zero or negative size, so an empty rectangle paints nothing.
		if (width <= 0 || height <= 0)
			return;
		// Example: two 90 by 60 snappoints in one colour share a single bitmap; a 60 by 60 one
		// forces a rebuild, and switching back rebuilds again.
		if (crossPixmap == null || crossPixmap.getWidth() != width || crossPixmap.getHeight() != height || crossColor != color) {
			if (crossPixmap != null)
				crossPixmap.dispose();
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			paint.setColor(color);
			paint.setStrokeWidth(3);
			paint.setAntiAlias(true);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawLine(0, 0, width, height, paint);
			canvas.drawLine(width, 0, 0, height, paint);
			crossPixmap = new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB8888);
			crossColor = color;
		}
		g.drawPixmap(crossPixmap, snappoint.getxPos(), snappoint.getyPos());
	}
}
