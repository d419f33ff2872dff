/*
 * Activity base that wires the framework together and drives the screen lifecycle. onCreate sizes
 * a framebuffer to the physical screen and works out how a 640x400 design area fits into it. It
 * then builds the graphics, file, audio and input services, loads saved data and installs the
 * start screen supplied by the subclass. The render view's loop reads getCurrentScreen on every
 * frame, so the screen field is shared with that thread. onResume and onPause order the wake lock,
 * the screen and the render thread, while setScreen, setOverlayScreen and quitOverlayScreen swap
 * the current screen and keep at most one covered screen.
 */
package com.badlogic.androidgames.framework.impl;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.androidgames.framework.Audio;
import com.badlogic.androidgames.framework.FileIO;
import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Screen;

import fenrovio.edu.william.SessionParams;
import fenrovio.edu.william.Settings;

public abstract class AndroidGame extends Activity implements Game {
	private final Context context;
	private final Point designSize;
	private Float scaleFactor;
	private int scaleOffsetX;
	private int scaleOffsetY;
	private AndroidFastRenderView renderView;
	private Graphics graphics;
	private Audio audio;
	private Input input;
	private FileIO fileIO;
	private Screen screen;
	/**
	 * Screen hidden under an active overlay; it is null when no overlay is showing, and that null
	 * is what blocks nested overlays.
	 */
	private Screen overlayedScreen;
	private WakeLock wakeLock;
	private AssetManager assetManager;
	protected Point getDesignSize(){
		return designSize;
	}

	/**
	 * False on a fresh launch, and true when the activity is recreated from a bundle written by
	 * onSaveInstanceState.
	 */
	public static boolean SUPPRESS_FLASH_SCREEN = false;
	private final static String STATE_SUPPRESS_FLASH_SCREEN = "supress_flash_screen";

	public AndroidGame() {
		this.context = this;
		this.designSize = new Point(640, 400);
	}

	@Override
	public Context getContext() {
		return context;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SUPPRESS_FLASH_SCREEN = savedInstanceState != null && savedInstanceState.getBoolean(STATE_SUPPRESS_FLASH_SCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		
		boolean isLandscape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ;

		// Get the screen dimensions
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// In portrait the two metrics are swapped, so the framebuffer is always laid out as if in
		// landscape.
		int screenwidth = isLandscape?metrics.widthPixels:metrics.heightPixels;
		int screenheight =isLandscape? metrics.heightPixels:metrics.widthPixels;

		// Uniform scale that fits the design size inside the screen: for 1920x1080 it is
		// min(1080/400 = 2.7, 1920/640 = 3) = 2.7.
		scaleFactor = Math.min((float) screenheight
				/ getDesignSize().y, (float) screenwidth
				/ getDesignSize().x);
		
		// Centres the scaled design area, and screenwidth / 2 is integer division. For 1920x1080
		// at 2.7, X = 960 - 864 = 96 and Y = 540 - 540 = 0.
		scaleOffsetX =  Math.round(screenwidth / 2 - getDesignSize().x * scaleFactor / 2);
		scaleOffsetY =  Math.round(screenheight / 2 - getDesignSize().y * scaleFactor / 2);

		Bitmap framebuffer = Bitmap.createBitmap(screenwidth, screenheight,
				Config.ARGB_8888);

		renderView = new AndroidFastRenderView(this, framebuffer);
		assetManager = getAssets();
		graphics = new AndroidGraphics(assetManager, framebuffer);
		fileIO = new AndroidFileIO(this);
		audio = new AndroidAudio(this);
		input = new AndroidInput(this, renderView, 1, 1);
		// Saved data is loaded before getStartScreen runs, so the first screen can already read
		// it.
		SessionParams.getInstance().load(fileIO);
		Settings.load(fileIO);
		screen = getStartScreen();
		overlayedScreen = null;
		setContentView(renderView);
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"GLGame");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		// The screen resumes before the render thread starts, so the loop's first update reaches a
		// screen that is already resumed.
		wakeLock.acquire();
		screen.resume();
		renderView.resume();
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LOW_PROFILE);

	}

	@Override
	public void onPause() {

		super.onPause();
		wakeLock.release();
		// The render thread is stopped first, so update and present cannot run on a screen that is
		// being paused or disposed.
		renderView.pause();
		screen.pause();

		if (isFinishing())
			screen.dispose();
	}

	@Override
	public Input getInput() {
		return input;
	}

	@Override
	public FileIO getFileIO() {
		return fileIO;
	}

	@Override
	public Graphics getGraphics() {
		return graphics;
	}

	@Override
	public Audio getAudio() {
		return audio;
	}

	@Override
	public void setScreen(Screen screen) {
		if (screen == null)
			throw new IllegalArgumentException("Screen must not be null");

		// The outgoing screen is paused and disposed, and the new one is resumed and given a
		// zero-length update before it is assigned as current.
		this.screen.pause();
		this.screen.dispose();
		screen.resume();
		screen.update(0);
		this.screen = screen;
		overlayedScreen = null;
	}

	@Override
	public void setOverlayScreen(Screen screen) {
		if (overlayedScreen != null)
			throw new IllegalStateException("Nested overlay screen is not allowed");
		if (screen == null)
			throw new IllegalArgumentException("Overlay screen must not be null");
		// The covered screen is kept as it is, without being paused, and becomes current again in
		// quitOverlayScreen.
		overlayedScreen = this.screen;
		screen.resume();
		screen.update(0);
		this.screen = screen;
	}

	@Override
	public void quitOverlayScreen() {
		if (overlayedScreen == null)
			throw new IllegalStateException("Overlay screen not active");
		// Only the overlay is paused and disposed; the covered screen is then resumed and updated
		// with zero time.
		this.screen.pause();
		this.screen.dispose();
		this.screen = overlayedScreen;
		overlayedScreen = null;
		screen.resume();
		screen.update(0);
	}

	@Override
	public Screen getOverlayedScreen() {
		if (overlayedScreen == null)
			throw new IllegalStateException("Overlay screen not active");
		return overlayedScreen;
	}

	@Override
	public Screen getCurrentScreen() {
		return screen;
	}

	@Override
	public AssetManager getAssetManager() {
		return assetManager;
	}

	@Override
	public Typeface getTypeface() {
		// Builds a new Typeface from the font asset on every call.
		return Typeface.createFromAsset(assetManager, "fonts/DroidSans.ttf");
	}

	public Float getScaleFactor() {
		return scaleFactor;
	}

	public int getScaleOffsetX() {
		return scaleOffsetX;
	}

	public int getScaleOffsetY() {
		return scaleOffsetY;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Records that the activity has already been started, which onCreate reads back when the
		// activity is recreated.
		outState.putBoolean(STATE_SUPPRESS_FLASH_SCREEN, true);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
}
