/*
 * Plays the game's sound effects only while Settings.soundEnabled is true, and remembers the last
 * sound started so stopLastSound can stop it.
 */
package fenrovio.edu.william;

import com.badlogic.androidgames.framework.Sound;

class SoundManager
{
    /**
     * Set only when a sound actually plays, so stopLastSound acts on the most recent audible one.
     */
    private static Sound playSound;
    public static void playSound(Sound sound)
    {
        if (Settings.soundEnabled)
        {
            playSound= sound;
            sound.play(1.0f);
        }
    }

    public static void playPickupSound()
    {
        SoundManager.playSound(Assets.pickupSound);
    }

    public static void playClickSound()
    {
        SoundManager.playSound(Assets.clickSound);
    }

    public static void playClackSound()
    {
        SoundManager.playSound(Assets.clackSound);
    }

    public static void playErrorSound()
    {
        SoundManager.playSound(Assets.errorSound);
    }

    public static void playButtonClickSound()
    {
        SoundManager.playSound(Assets.buttonClickSound);
    }

    public static void stop(Sound sound){
        sound.stop();
    }

    public static void stopLastSound()
    {
        if (Settings.soundEnabled && playSound!=null)
        {
            SoundManager.stop(playSound);
        }
    }

}
