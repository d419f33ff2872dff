/*
 * Pairs a Bitmap with the format it was created for. Size queries read the bitmap, and dispose
 * recycles it, after which the bitmap can no longer be drawn.
 */
package com.badlogic.androidgames.framework.impl;

import android.graphics.Bitmap;

import com.badlogic.androidgames.framework.Graphics.PixmapFormat;
import com.badlogic.androidgames.framework.Pixmap;

/** A Pixmap over a Bitmap that other classes read and write in place. */
public class AndroidPixmap implements Pixmap {
    /**
     * Public so that AndroidGraphics and tests can read the bitmap directly; nothing checks it
     * against format.
     */
    public Bitmap bitmap;
    private final PixmapFormat format;

    public AndroidPixmap(Bitmap bitmap, PixmapFormat format) {
        this.bitmap = bitmap;
        this.format = format;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public PixmapFormat getFormat() {
        return format;
    }

    @Override
    public void dispose() {
        bitmap.recycle();
    }
}
