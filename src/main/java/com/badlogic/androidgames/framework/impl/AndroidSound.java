/*
 * Plays one sample loaded in a shared SoundPool: equal left and right volume, priority 0, no loop,
 * normal rate.
 */
package com.badlogic.androidgames.framework.impl;

import android.media.SoundPool;

import com.badlogic.androidgames.framework.Sound;

/** pause and stop act on the stream that the last play started; 0 is no stream. */
public class AndroidSound implements Sound {
    private final SoundPool soundPool;
    private final int soundId;
    private int streamId;

    public AndroidSound(SoundPool soundPool, int soundId) {
        this.soundPool = soundPool;
        this.soundId = soundId;
    }

    @Override
    public void play(float volume) {
        // Each play overwrites the stream id, so an earlier stream can no longer be paused or
        // stopped through this object.
        streamId = soundPool.play(soundId, volume, volume, 0, 0, 1);
    }

    @Override
    public void pause() {
        soundPool.pause(streamId);
    }

    @Override
    public void stop() {
        soundPool.stop(streamId);
    }

    @Override
    public void dispose() {
        // Unloads only this sample; the pool stays shared with other sounds.
        soundPool.unload(soundId);
    }
}
