/*
 * Runs the game loop on its own thread and copies a shared framebuffer bitmap onto the surface.
 * resume() sets the running flag and starts a new thread; run() repeatedly asks the game's current
 * screen to update and present, and draws the framebuffer only when present returns true,
 * optionally adding frame-rate and heap text on top. pause() clears the flag and waits for the
 * thread to end, so resume must be called before pause.
 */
package com.badlogic.androidgames.framework.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class AndroidFastRenderView extends SurfaceView implements Runnable {
	private final AndroidGame game;
	private final Bitmap framebuffer;
	private final SurfaceHolder holder;
	private final Rect dstRect;
	private Thread renderThread;
	/**
	 * Volatile so that the loop thread sees pause() clearing it.
	 */
	private volatile boolean running;
	private final Paint paint;
	private Canvas canvas;

	public AndroidFastRenderView(AndroidGame game, Bitmap framebuffer) {
		super(game);
		dstRect = new Rect();
		this.renderThread = null;
		this.running = false;
		this.game = game;
		this.framebuffer = framebuffer;
		this.holder = getHolder();
		this.paint = new Paint();
	}

	public void resume() {
		running = true;
		renderThread = new Thread(this);
		renderThread.start();
	}

	public void run() {
		long startTime = System.nanoTime();
		int fps = 0;
		long sum = 0;
		// An invalid surface skips the frame and the check runs again at once; startTime is not
		// reset there, so the first valid frame's delta includes the time spent waiting.
		while (running) {
			// Wait until the surface is ready
			if (!holder.getSurface().isValid())
				continue;

			float deltaTime = (System.nanoTime() - startTime) / 1000000000.0f;
			startTime = System.nanoTime();

			game.getCurrentScreen().update(deltaTime);
			if (game.getCurrentScreen().present(deltaTime)) {
				canvas = holder.lockCanvas();
				canvas.getClipBounds(dstRect);
				canvas.drawBitmap(framebuffer, 0, 0, paint);
				if (game.getCurrentScreen().displayScreenRefreshes) {
					// Integer running average that keeps 9/10 of the old value: starting from 0 at
					// 60 frames per second it goes (0+60)/10 = 6, then (54+60)/10 = 11, and climbs
					// toward 60.
					fps = (fps * 9 + Math.round((1f / deltaTime))) / 10;
					sum += fps;
					paint.setColor(game.getCurrentScreen().screenRefreshesColor);
					canvas.drawText(canvas.isHardwareAccelerated() + " " + String.valueOf(fps) + " (" + String.valueOf(sum) + ")", 10, 12, paint);
				}
				if (game.getCurrentScreen().displayMemoryUse) {
					paint.setTextSize(24 * getScaleX());
					paint.setColor(Color.WHITE);
					canvas.drawText("Max heap size in KB:  " + String.valueOf(Runtime.getRuntime().maxMemory() / 1024), 10, 25, paint);
					canvas.drawText("Heap size in KB: " + String.valueOf(Runtime.getRuntime().totalMemory() / 1024), 10, 55, paint);
					canvas.drawText("Used mem in KB: " + String.valueOf((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024), 10, 85, paint);
					canvas.drawText("Free mem in KB: " + String.valueOf(Runtime.getRuntime().freeMemory() / 1024), 10, 115, paint);
				}

				holder.unlockCanvasAndPost(canvas);
			} else {
				try {
					Thread.sleep(33); // Idle for about one frame when nothing was presented
				} catch (InterruptedException e) {
				}
			}

		}
	}

	public void pause() {
		running = false;
		while (true) {
			try {
				// Retries the join after each interrupt, so pause returns only once the loop
				// thread has exited.
				renderThread.join();
				break;
			} catch (InterruptedException e) {
			}
		}
	}

}
