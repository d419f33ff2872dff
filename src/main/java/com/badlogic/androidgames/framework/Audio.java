/*
 * Factory for sound effects and music, both looked up by asset path.
 */
package com.badlogic.androidgames.framework;

/** Sounds and music from the assets. */
public interface Audio {
    Sound newSound(String assetPath);

    Music newMusic(String assetPath);
}
