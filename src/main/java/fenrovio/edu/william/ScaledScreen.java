/*
 * Serves as the base for screens that redraw only after being invalidated and that lay out their
 * content in design units. On each update the timers advance, and every elapsed timer id is passed
 * to handleTimer. present calls drawGUI only when the screen has been invalidated, and resume
 * invalidates it again. The scale helpers turn design sizes and positions into screen pixels using
 * the game's scale factor and offsets.
 */
package fenrovio.edu.william;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Screen;

import fenrovio.edu.framework.DETimers;

public abstract class ScaledScreen extends Screen {
    final DETimers timers = new DETimers();
    private boolean screenInvalidated;

    ScaledScreen(Game game) {
        super(game);
        name = "???";
        screenInvalidated = false;
        displayMemoryUse = false;
        displayScreenRefreshes = false;
    }

    @Override
    public void invalidateScreen() {
        screenInvalidated = true;
    }

    @Override
    public void update(float deltaTime) {
        timers.updateTimers(deltaTime);
        int activeTimer;
        // Drains all timers that have elapsed in this frame. A zero id ends the loop, so
        // handleTimer never receives 0.
        do {
            activeTimer = timers.getElapsedTimer();
            if (activeTimer != 0) {
                handleTimer(activeTimer);
            }
        } while (activeTimer != 0);

    }

    /**
     * Does nothing by default; subclasses override it to react to their own timer ids.
     */
    void handleTimer(int timerID) {
    }

    @Override
    public boolean present(float deltaTime) {
        // Draws at most once per invalidation and reports whether a frame was drawn.
        if (screenInvalidated) {
            drawGUI();
            screenInvalidated = false;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        // als het scherm terugkomt moet het altijd wel geinvalidate worden.
        invalidateScreen();
    }

    protected abstract void drawGUI();

    Float getScaleFactor() {
        return game.getScaleFactor();
    }

    Float getScaleFactor(Float standardSize) {
        return game.getScaleFactor() * standardSize;
    }

    /**
     * With a scale factor of 1.5, a size of 40 becomes 60.
     */
    int scale(int size) {
        return Math.round(getScaleFactor() * size);
    }

    int scale(int size, Float scaleFactor) {
        return Math.round(getScaleFactor() * scaleFactor * size);
    }

    /**
     * The offset is added after scaling: with offset 20 and factor 1.5, position 100 maps to 170.
     */
    int scaleX(int positie) {
        return Math.round(game.getScaleOffsetX() + getScaleFactor() * positie);
    }

    int scaleY(int positie) {
        return Math.round(game.getScaleOffsetY() + getScaleFactor() * positie);
    }

    @Override
    public void dispose() {
    }
}
