/*
 * PixmapFormat names the pixel layouts a pixmap may report, and clear fills the framebuffer with
 * one ARGB colour.
 */
package com.badlogic.androidgames.framework;

/** Draws into the framebuffer, in device pixels. */
public interface Graphics {
    enum PixmapFormat {
        ARGB8888, ARGB4444, RGB565
    }

    void clear(int color);

    /** Alpha-blended and unscaled, with its top left at x, y. */
    void drawPixmap(Pixmap pixmap, int x, int y);

    int getWidth();

    int getHeight();
}
