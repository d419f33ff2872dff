/*
 * Gives screens the context, input, files, graphics, audio, assets and typeface. It also lets them
 * replace the current screen, lay an overlay screen over it and remove it, start a scenario by
 * number or return to the main screen, and read the scale factor and offsets.
 */
package com.badlogic.androidgames.framework;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

/** The game's subsystems and screen switching, as the screens see them. */
public interface Game {
    Context getContext();

    Input getInput();

    FileIO getFileIO();

    Graphics getGraphics();

    Audio getAudio();

    void setScreen(Screen screen);

    void setOverlayScreen(Screen screen);

    void quitOverlayScreen();

    Screen getOverlayedScreen();

    Screen getCurrentScreen();

    AssetManager getAssetManager();

    Typeface getTypeface();

    Screen getStartScreen();

    void activateScenario(int scenarioNr);

    void activateMainScreen();

    Float getScaleFactor();

    int getScaleOffsetX();

    int getScaleOffsetY();
}
