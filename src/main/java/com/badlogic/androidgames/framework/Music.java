/*
 * Controls playback of one music track with only play and stop.
 */
package com.badlogic.androidgames.framework;

/** After stop, play starts again from the beginning. */
public interface Music {
    void play();

    void stop();
}
