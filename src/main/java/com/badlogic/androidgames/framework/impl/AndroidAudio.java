/*
 * Creates Sound and Music objects from asset paths. Sounds are loaded into one shared SoundPool
 * that plays at most 20 streams at once, and each is wrapped with its sound id. Each music gets
 * its own AndroidMusic, built on the asset's file descriptor. A failed open becomes an unchecked
 * exception that names the path.
 */
package com.badlogic.androidgames.framework.impl;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.SoundPool;

import com.badlogic.androidgames.framework.Audio;
import com.badlogic.androidgames.framework.Music;
import com.badlogic.androidgames.framework.Sound;

import java.io.IOException;

/** Short sounds on one SoundPool, music on a MediaPlayer each, both read from the assets. */
public class AndroidAudio implements Audio {
    private final AssetManager assets;
    private final SoundPool soundPool;

    public AndroidAudio(Activity activity) {
        this.assets = activity.getAssets();
        this.soundPool = new SoundPool.Builder().setMaxStreams(20).build();
    }

    @Override
    public Sound newSound(String assetPath) {
        // The descriptor is closed when load returns. Music works the other way: its descriptor is
        // handed to AndroidMusic, which closes it itself.
        try (AssetFileDescriptor descriptor = assets.openFd(assetPath)) {
            // load returns the sound id that AndroidSound later plays and unloads; the second
            // argument is the priority.
            return new AndroidSound(soundPool, soundPool.load(descriptor, 0));
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load sound '" + assetPath + "'");
        }
    }

    @Override
    public Music newMusic(String assetPath) {
        try {
            return new AndroidMusic(assets.openFd(assetPath));
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load music '" + assetPath + "'");
        }
    }
}
