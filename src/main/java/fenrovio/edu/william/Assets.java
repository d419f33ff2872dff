/*
 * Static slots for the app's sounds, music, answer-feedback sound paths and typeface, shared by
 * all screens. They stay null or empty until LoadingScreen.update fills them.
 */
package fenrovio.edu.william;

import android.graphics.Typeface;

import com.badlogic.androidgames.framework.Music;
import com.badlogic.androidgames.framework.Sound;

import java.util.ArrayList;

class Assets {
    static Sound pickupSound;
    static Sound clickSound;
    static Sound clackSound;
    static Sound errorSound;
    static Sound s1_1_Sound;
    static Sound s1_2_Sound;
    static Sound s1_3_Sound;
    static Sound s2_1_Sound;
    static Sound s2_2_Sound;
    static Sound s3_5_Sound;
    static Sound s4_1_Sound;
    static Sound s4_2_Sound;
    static Sound s5_1_Sound;
    static Sound s5_2_Sound;
    static Sound s6_3_Sound;
    static Sound s6_4_Sound;
    static Sound s7_1_Sound;
    static Sound s7_2_Sound;
    static Sound s8_1_Sound;
    static Sound s8_2_Sound;
    static Sound s8_5_Sound;
    static Sound s9_2_Sound;
    static Sound s9_3_Sound;
    static Sound s9_5_Sound;
    static Sound s10_1_Sound;
    static Sound s10_2_Sound;
    static Sound buttonClickSound;
    
    static Music testActionsMusic;
    
    /**
     * These hold file paths, not loaded sounds: LoadingScreen adds G01 to G25 and F01 to F30 under
     * sounds/ and shuffles each list.
     */
    static ArrayList<String> soundCorrectAnswerList = new ArrayList<>();
    static ArrayList<String> soundWrongAnswerList = new ArrayList<>();
    
    static Typeface typeface;
}
