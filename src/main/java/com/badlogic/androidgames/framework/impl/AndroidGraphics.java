/*
 * Implements Graphics with a Canvas bound once to the framebuffer bitmap, so every clear and draw
 * writes straight into that bitmap. Width and height are the bitmap's size. Drawing works only
 * with AndroidPixmap instances, because drawPixmap unwraps their bitmap.
 */
package com.badlogic.androidgames.framework.impl;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Pixmap;

/** Draws on a Canvas over the framebuffer that the render view copies to the screen. */
public class AndroidGraphics implements Graphics {
    private final Bitmap frameBuffer;
    private final Canvas canvas;

    public AndroidGraphics(AssetManager assets, Bitmap frameBuffer) {
        this.frameBuffer = frameBuffer;
        this.canvas = new Canvas(frameBuffer);
    }

    @Override
    public void clear(int color) {
        canvas.drawColor(color);
    }

    @Override
    public void drawPixmap(Pixmap pixmap, int x, int y) {
        // A null Paint draws with default settings. Any Pixmap that is not an AndroidPixmap fails
        // here with ClassCastException.
        canvas.drawBitmap(((AndroidPixmap) pixmap).bitmap, x, y, null);
    }

    @Override
    public int getWidth() {
        return frameBuffer.getWidth();
    }

    @Override
    public int getHeight() {
        return frameBuffer.getHeight();
    }
}
