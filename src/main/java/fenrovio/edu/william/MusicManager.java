/*
 * Music plays only while Settings.soundEnabled is set. Stopping ignores the setting, so music
 * started before sound was turned off can still be stopped.
 */
package fenrovio.edu.william;

import com.badlogic.androidgames.framework.Music;

/**
 * Like SoundManager: music plays only while sound is enabled.
 */
class MusicManager
{
    public static void play(Music music)
    {
        if (Settings.soundEnabled)
        {
            music.play();
        }
    }

    public static void stop(Music music)
    {
        music.stop();
    }
}
