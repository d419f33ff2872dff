/*
 * Contract for a sound effect: play it at a volume, pause it, stop it and release it.
 */
package com.badlogic.androidgames.framework;

public interface Sound {
    void play(float volume);

    void pause();

    void stop();

    void dispose();
}
