/*
 * Runs the whole William activity under Robolectric and stands in for the render loop. The
 * constructor resets static settings and takes the activity through setup. frame runs update and
 * then present on whatever screen is current. Touches go straight to the render view's listeners
 * and wait in the input buffer until the next frame reads them, so the helpers follow touch steps
 * with a frame. Private fields of screens and graphics are read by name through reflection, so
 * renaming such a field breaks these helpers without a compile error.
 */
package fenrovio.edu.william;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.androidgames.framework.Screen;

import fenrovio.edu.framework.DEPictureButton;
import fenrovio.edu.framework.DESnappoint;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/** Starts William as Android does and plays the render thread's part: frames and touches. */
class GameDriver {
    final ActivityController<William> controller;
    final William william;

    /** Settings' statics outlive a test; each start begins from the first-commit defaults. */
    GameDriver() {
        java.util.Arrays.fill(Settings.scenSelected, true);
        Settings.soundEnabled = true;
        // FileProvider keeps its roots in a static cache, but each test has its own storage.
        ((java.util.Map<?, ?>) staticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives every data source a 200 ms duration and no preparation delay, so music built from
        // assets can prepare and start on the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // setup takes the activity through create, start and resume until it is visible, as a
        // launch would.
        controller = Robolectric.buildActivity(William.class).setup();
        william = controller.get();
    }

    Screen screen() {
        return william.getCurrentScreen();
    }

    /** One pass of the render loop; true when the screen drew. */
    boolean frame(float seconds) {
        screen().update(seconds);
        // The screen is read again here, because update may have switched it.
        return screen().present(seconds);
    }

    void frames(int count, float seconds) {
        for (int i = 0; i < count; i++)
            frame(seconds);
    }

    /** Frames until the current screen has the given name, at most 300. */
    void framesUntil(String name) {
        // 300 frames of 0.05 s are 15 s of game time. If the name never appears, the loop just
        // ends and the caller's next step fails instead.
        for (int i = 0; i < 300 && !name.equals(screen().name); i++)
            frame(0.05f);
    }

    /** Loading, splash and the main menu. */
    GameDriver toMainMenu() {
        framesUntil("MainMenu");
        frame(0.02f);
        return this;
    }

    /** On the main menu: taps the scenario buttons until only this one is selected, then Start. */
    GameDriver startOnly(int scenario) {
        DEPictureButton[] buttons = (DEPictureButton[]) field(screen(), "scenButton");
        // Only buttons whose selection differs from the wanted one are tapped. With all selected,
        // as the constructor leaves them, every button except the one at index scenario is tapped.
        for (int i = 0; i < buttons.length; i++)
            if (buttons[i].isSelected() != (i == scenario))
                tap(buttons[i]);
        tap((DEPictureButton) field(screen(), "startButton"));
        frame(0.02f);
        return this;
    }

    /** The current screen's gameState, by name. */
    String state() {
        return ((Enum<?>) field(screen(), "gameState")).name();
    }

    /** Frames until the current screen's gameState has the given name, at most 500. */
    void framesUntilState(String name) {
        // 500 frames of 0.05 s allow 25 s of game time.
        for (int i = 0; i < 500 && !name.equals(state()); i++)
            frame(0.05f);
    }

    View renderView() {
        return ((ViewGroup) william.findViewById(android.R.id.content)).getChildAt(0);
    }

    void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        renderView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Down and up at x, y, then a frame that handles them. */
    void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // With no frame between down and up, one frame reads both events from the same batch, with
        // no move between them.
        touch(MotionEvent.ACTION_UP, x, y);
        frame(0.02f);
    }

    /** A tap in the middle of a button. */
    void tap(DEPictureButton button) {
        // Integer halves: a button at left 100 with width 61 is tapped at x 130.
        tap(button.getLeft() + button.getWidth() / 2, button.getTop() + button.getHeight() / 2);
    }

    void tap(DESnappoint snappoint) {
        tap(snappoint.centerPos().x, snappoint.centerPos().y);
    }

    void drag(DESnappoint from, DESnappoint to) {
        drag(from.centerPos().x, from.centerPos().y, to.centerPos().x, to.centerPos().y);
    }

    /** Down at one place, moves in steps to another, up there, a frame after each step. */
    void drag(int fromX, int fromY, int toX, int toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        frame(0.02f);
        for (int step = 1; step <= 4; step++) {
            // Steps land on the quarter points, truncated: from 0, 0 to 100, 40 they are 25, 10,
            // then 50, 20, then 75, 30, then 100, 40.
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4);
            frame(0.02f);
        }
        touch(MotionEvent.ACTION_UP, toX, toY);
        // The frame after the up lets the screen handle the drop or tap.
        frame(0.02f);
    }

    /** Broadcasts and posted work arrive on the main looper. */
    void idle() {
        // Runs every task queued on the main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Bitmap framebuffer() {
        // The bitmap that AndroidGraphics draws into, read before it reaches the display.
        return (Bitmap) field(william.getGraphics(), "frameBuffer");
    }

    int pixel(int x, int y) {
        return framebuffer().getPixel(x, y);
    }

    /** A field of the current screen. */
    Object field(String name) {
        return field(screen(), name);
    }

    static Object staticField(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static Object field(Object owner, String name) {
        try {
            Class<?> type = owner.getClass();
            // getDeclaredField sees only a class's own fields, so inherited fields are found by
            // climbing the superclasses; if no class declares the name, an
            // IllegalArgumentException names it.
            while (type != null) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(owner);
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                }
            }
            throw new IllegalArgumentException(name);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
