// Stand-in for the svgandroid library, which no registry serves: a parsed SVG, rendered by
// com.caverock:androidsvg. Written from this project's callers.
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.RectF;

public class SVG {
    private final com.caverock.androidsvg.SVG svg;
    private Picture picture;

    SVG(com.caverock.androidsvg.SVG svg) {
        this.svg = svg;
    }

    /** The declared width and height at 0,0, or null when the file declares none. */
    public RectF getBounds() {
        if (svg.getDocumentWidth() < 0 || svg.getDocumentHeight() < 0)
            return null;
        return new RectF(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
    }

    /** The drawn extent: the viewBox's size, else the size androidsvg renders at. */
    public RectF getLimits() {
        RectF viewBox = svg.getDocumentViewBox();
        if (viewBox != null)
            return new RectF(0, 0, viewBox.width(), viewBox.height());
        Picture drawn = svg.renderToPicture();
        return new RectF(0, 0, drawn.getWidth(), drawn.getHeight());
    }

    /** Recorded with the bounds' origin at 0,0, at the bounds' size. */
    public Picture getPicture() {
        if (picture == null) {
            RectF size = getBounds() != null ? getBounds() : getLimits();
            picture = svg.renderToPicture(Math.round(size.width()), Math.round(size.height()));
        }
        return picture;
    }
}
