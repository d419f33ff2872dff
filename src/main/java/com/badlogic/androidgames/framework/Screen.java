package com.badlogic.androidgames.framework;

import android.graphics.Color;

/** Every Screen implementation has to derive from this class and implement its abstract methods. */
public abstract class Screen {
    /** Debugging purpose */
    public String name;

    protected final Game game;
    /** Debugging: screen refreshes */
    public boolean displayScreenRefreshes;
    public int screenRefreshesColor;
    /** Debugging: memory use */
    public boolean displayMemoryUse;

    protected Screen(Game game) {
        this.game = game;
        displayScreenRefreshes = false;
        displayMemoryUse = false;
        screenRefreshesColor = Color.rgb(0, 0, 0);
    }

    public abstract void update(float deltaTime);
    /** @return true if you really want to update the screen*/
    public abstract boolean present(float deltaTime);
    public abstract void pause();
    public abstract void resume();
    public abstract void dispose();
    public abstract void invalidateScreen();
}
