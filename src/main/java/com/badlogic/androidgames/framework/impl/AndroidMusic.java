/*
 * Wraps one MediaPlayer per music asset. The prepared flag tracks whether prepare has to run
 * before start, so every play after a stop starts from the beginning.
 */
package com.badlogic.androidgames.framework.impl;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.badlogic.androidgames.framework.Music;

import java.io.IOException;

/** A stopped player is prepared again on the next play, so it starts from the beginning. */
public class AndroidMusic implements Music {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean prepared = false;

    public AndroidMusic(AssetFileDescriptor descriptor) throws IOException {
        mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                descriptor.getLength());
        // AndroidAudio.newMusic hands over the descriptor without closing it, so this constructor
        // closes it once setDataSource has used it.
        descriptor.close();
    }

    @Override
    public void play() {
        try {
            if (!prepared) {
                // prepare is synchronous. An IOException from it surfaces as an unchecked
                // exception from play.
                mediaPlayer.prepare();
                prepared = true;
            }
            mediaPlayer.start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void stop() {
        // A stop before any play, or a second stop, leaves the player untouched.
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
        }
    }
}
